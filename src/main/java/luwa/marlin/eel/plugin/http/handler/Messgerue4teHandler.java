/*
 * Sends the complete device inventory as one JSON document. handle reads no parameters; it sets
 * headers, switches to blocking mode and calls alleMessgeräte, which loads seven lists one after
 * another from the same Messgerue4teRepository, bundles them into an AlleMessgerue4te and
 * serializes that to the response. Every list is loaded into memory before the first byte is
 * written.
 */
package luwa.marlin.eel.plugin.http.handler;

import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;
import io.undertow.util.HttpString;

import java.io.OutputStream;
import java.util.List;

import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.domain.repository.RepositoryProvider;
import luwa.marlin.eel.plugin.http.BaseHandler;
import luwa.marlin.eel.plugin.http.ContentType;
import luwa.marlin.eel.plugin.json.serializer.messgerue4te.AlleMessgerue4teSerializer;
import luwa.marlin.logging.Logger;
import luwa.marlin.qmeasurement.domain.messgerue4te.AlleMessgerue4te;
import luwa.marlin.qmeasurement.domain.messgerue4te.Bediengerue4t;
import luwa.marlin.qmeasurement.domain.messgerue4te.Eichgleichung;
import luwa.marlin.qmeasurement.domain.messgerue4te.Flufcgelkuf6rper;
import luwa.marlin.qmeasurement.domain.messgerue4te.Messflufcgel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Schaufel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Sonde;
import luwa.marlin.qmeasurement.domain.messgerue4te.Zue4hlgerue4t;
import luwa.marlin.qmeasurement.domain.repository.Messgerue4teRepository;

/**
 * Handler für HTTP-APIs für Messgeräte.
 */
public class Messgerue4teHandler extends BaseHandler {

	public Messgerue4teHandler( RepositoryProvider repositoryProvider )
	{
		super( repositoryProvider );
	}

	@Override
	public void handle( HttpServerExchange exchange )
	throws Exception {
		exchange.getResponseHeaders().put( new HttpString( "Access-Control-Allow-Origin" ), "*" );
		exchange.getResponseHeaders().put( new HttpString( "Access-Control-Allow-Methods" ), "GET" );

		Logger.log().info( "Messgeräte angefordert" );

		// alleMessgeräte runs inside this block, so the connection remains open until
		// serialization has completed.
		try ( Repositories repositories = repositoryProvider().connect() ) {
			Messgerue4teRepository messgeräteRepository = repositories.messgeräteRepository();

			// The content type is set before startBlocking and before anything is written, since
			// headers leave with the first bytes.
			exchange.getResponseHeaders().put( Headers.CONTENT_TYPE, ContentType.JSON );
			exchange.startBlocking();

			alleMessgeräte( exchange.getOutputStream(), messgeräteRepository );
		}
	}

	/**
	 * Serialisiert alle Messgeräte als JSON und schreibt das Ergebnis in den gegebenen Outputstream.
	 */
	private void alleMessgeräte( OutputStream out, Messgerue4teRepository messgeräteRepository )
	throws Exception {
		// Each load is preceded by its own log line, so when a query fails or stalls the last
		// message shows which list was being loaded; an exception propagates before any JSON is
		// written.
		Logger.log().info( "Lade Messflügel..." );
		List<Messflufcgel> messflügel = messgeräteRepository.messflügel();

		Logger.log().info( "Lade Eichgleichungen..." );
		List<Eichgleichung> eichgleichungen = messgeräteRepository.eichgleichungen();

		Logger.log().info( "Lade Flügelkörper..." );
		List<Flufcgelkuf6rper> flügelkörper = messgeräteRepository.flügelkörper();

		Logger.log().info( "Lade Schaufeln..." );
		List<Schaufel> schaufeln = messgeräteRepository.schaufeln();

		Logger.log().info( "Lade Sonden..." );
		List<Sonde> sonden = messgeräteRepository.sonden();

		Logger.log().info( "Lade Zählgeräte..." );
		List<Zue4hlgerue4t> zählgeräte = messgeräteRepository.zählgeräte();

		Logger.log().info( "Lade Bediengeräte..." );
		List<Bediengerue4t> bediengeräte = messgeräteRepository.bediengeräte();

		Logger.log().info( "Messgeräte geladen." );

		// Arguments are positional and must follow the parameter order of the AlleMessgerue4te
		// constructor.
		AlleMessgerue4te alleMessgeräte = new AlleMessgerue4te(
			messflügel, eichgleichungen, flügelkörper, schaufeln, sonden, zählgeräte, bediengeräte );

		// A new serializer is created per request and writes straight into the exchange's output
		// stream passed in as out.
		new AlleMessgerue4teSerializer().write( out, alleMessgeräte );
	}
}
