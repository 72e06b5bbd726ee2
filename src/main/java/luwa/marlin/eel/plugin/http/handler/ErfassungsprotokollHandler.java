/*
 * Answers a GET request for the Erfassungsprotokoll of one Abflussmessung with JSON. handle sets
 * CORS headers, insists on the measurementId parameter, opens a Repositories connection, fetches
 * the protocol, resolves the Messstelle it points to and hands both to
 * ErfassungsprotokollSerializer. A missing protocol yields the literal body null instead. The
 * try-with-resources block closes the connection on every path inside it, including the early
 * return and any exception.
 */
package luwa.marlin.eel.plugin.http.handler;

import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;
import io.undertow.util.HttpString;

import java.io.PrintWriter;
import java.util.Optional;

import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.domain.repository.RepositoryProvider;
import luwa.marlin.eel.plugin.http.BaseHandler;
import luwa.marlin.eel.plugin.http.ContentType;
import luwa.marlin.eel.plugin.http.Parameters;
import luwa.marlin.eel.plugin.json.serializer.abflussmessung.ErfassungsprotokollSerializer;
import luwa.marlin.logging.Logger;
import luwa.marlin.qmeasurement.domain.messstelle.Messstelle;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;
import luwa.marlin.qmeasurement.domain.repository.AbflussmessungsRepository;
import luwa.marlin.qmeasurement.domain.repository.MessstellenRepository;

/**
 * Handler für HTTP-APIs für Erfassungsprotokolle.
 */
public class ErfassungsprotokollHandler extends BaseHandler {

	public ErfassungsprotokollHandler( RepositoryProvider repositoryProvider )
	{
		super( repositoryProvider );
	}

	@Override
	public void handle( HttpServerExchange exchange )
	throws Exception {
		// These headers are set before any check, so even the response to a request without
		// measurementId carries them, and any origin may read the response.
		exchange.getResponseHeaders().put( new HttpString( "Access-Control-Allow-Origin" ), "*" );
		exchange.getResponseHeaders().put( new HttpString( "Access-Control-Allow-Methods" ), "GET" );

		Parameters parameter = new Parameters( exchange );

		// Without the parameter the handler just returns after logging: no content type is set, no
		// body is written and no repository connection is opened.
		if ( !parameter.exists( "measurementId" ) ) {
			Logger.log().warn( "Fehlender URL-Parameter 'measurementId' für Request zu Erfassungsprotokoll" );
			return;
		}

		try ( Repositories repositories = repositoryProvider().connect() ) {
			AbflussmessungsRepository abflussmessungsRepository = repositories.abflussmessungsRepository();
			MessstellenRepository messstellenRepository = repositories.messstellenRepository();

			// Headers go in before startBlocking and before the first write, because Undertow only
			// hands out getOutputStream in blocking mode and headers leave with the first bytes.
			exchange.getResponseHeaders().put( Headers.CONTENT_TYPE, ContentType.JSON );
			exchange.startBlocking();

			long abflussmessungsId = parameter.mandatoryLong( "measurementId" );
			Logger.log().info( "Erfassungsprotokoll für Abflussmessung " + abflussmessungsId + " angefordert" );

			Optional<Erfassungsprotokoll> erfassungsprotokollOptional =
				abflussmessungsRepository.erfassungsprotokollFürAbflussmessung( abflussmessungsId );

			if ( erfassungsprotokollOptional.isEmpty() ) {
				Logger.log().warn( "Erfassungsprotokoll nicht gefunden" );

				try ( PrintWriter writer = new PrintWriter( exchange.getOutputStream() ) ) {
					// N.B. Im Gegensatz zum `MessstelleHandler` wird hier kein leeres JSON-Objekt ({}) gesendet,
					// sondern direkt "null".
					writer.println( "null" );
				}
				return;
			}

			Erfassungsprotokoll erfassungsprotokoll = erfassungsprotokollOptional.get();

			// The station lookup may come back empty; the Optional is passed to the serializer
			// unchanged, so the protocol is written either way.
			MessstellenVerweis messstellenVerweis = erfassungsprotokoll.messstelle().messstellenVerweis();
			Optional<Messstelle> messstelle = messstellenRepository.messstelle( messstellenVerweis );

			new ErfassungsprotokollSerializer( messstelle )
				.write( exchange.getOutputStream(), erfassungsprotokoll );
		}
	}
}
