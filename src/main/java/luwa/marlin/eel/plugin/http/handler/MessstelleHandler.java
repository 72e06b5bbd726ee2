/*
 * Returns a single Messstelle as JSON, addressed by the pair namespace and id. After the CORS
 * headers, both parameters must exist; then a MessstellenVerweis is built from them and looked up
 * in the MessstellenRepository. A missing station answers with {}; a found one is serialized
 * twice, once into a memory buffer that is logged and once to the response.
 */
package luwa.marlin.eel.plugin.http.handler;

import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;
import io.undertow.util.HttpString;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Optional;

import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.domain.repository.RepositoryProvider;
import luwa.marlin.eel.plugin.http.BaseHandler;
import luwa.marlin.eel.plugin.http.ContentType;
import luwa.marlin.eel.plugin.http.Parameters;
import luwa.marlin.eel.plugin.json.serializer.messstelle.MessstelleSerializer;
import luwa.marlin.logging.Logger;
import luwa.marlin.qmeasurement.domain.messstelle.Messstelle;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.repository.MessstellenRepository;

/**
 * Handler für HTTP-APIs für einzelne Messstellen.
 *
 * Eine Messstelle wird über ihre Messstellennummer, sowie deren Namespace, identifiziert.
 *
 * URL-Parameter:
 *   - namespace: Die ID der lokalen Datenbank.
 *   - id: Die Nummer der Messstelle
 */
public class MessstelleHandler extends BaseHandler {

    public MessstelleHandler(RepositoryProvider repositoryProvider)
    {
        super( repositoryProvider );
    }

    @Override
    public void handle( HttpServerExchange exchange )
	throws Exception {
        exchange.getResponseHeaders().put( new HttpString( "Access-Control-Allow-Origin" ), "*" );
        exchange.getResponseHeaders().put( new HttpString( "Access-Control-Allow-Methods" ), "GET" );

        Parameters parameter = new Parameters( exchange );

        // If either parameter is absent the handler returns silently, with no content type, no
        // body, no log entry and no repository connection.
        if ( !parameter.exists( "id" ) || !parameter.exists( "namespace" ) ) {
            return;
        }

        try ( Repositories repositories = repositoryProvider().connect() ) {
            exchange.getResponseHeaders().put( Headers.CONTENT_TYPE, ContentType.JSON );
            exchange.startBlocking();

            long messstellenNummer = parameter.mandatoryLong( "id" );
            long lokaleDatenbankId = parameter.mandatoryLong( "namespace" );
            // The database id goes in first and the number second; for example namespace=3&id=42
            // becomes inLokalerDatenbank(3).fürMessstellenNummer(42).
            MessstellenVerweis messstellenVerweis =
                MessstellenVerweis.inLokalerDatenbank( lokaleDatenbankId )
                    .fürMessstellenNummer( messstellenNummer );

            Logger.log().info( "Messstelle " + messstellenVerweis + " angefordert" );

			MessstellenRepository messstellenRepository = repositories.messstellenRepository();

			Optional<Messstelle> messstelle = messstellenRepository.messstelle( messstellenVerweis );

			if ( messstelle.isEmpty() ) {
            	Logger.log().warn( "Messstelle nicht gefunden" );

				// Closing the PrintWriter also closes the exchange's output stream, and the return
				// skips both serializer calls.
				try ( PrintWriter writer = new PrintWriter( exchange.getOutputStream() ) ) {
					// N.B. Gesendet wird ein leeres JSON-Objekt, nicht "null".
					writer.println( "{}" );
				}
				return;
			}

            // The buffer only feeds the log line below; it is handed to the logger as an object
            // and never copied to the response.
            ByteArrayOutputStream out = new ByteArrayOutputStream();

			new MessstelleSerializer().write( out, messstelle.get() );

            Logger.log().info( out );

			new MessstelleSerializer().write( exchange.getOutputStream(), messstelle.get() );
        }
    }
}
