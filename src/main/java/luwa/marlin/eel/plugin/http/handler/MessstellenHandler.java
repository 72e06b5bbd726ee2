/*
 * Lists Messstellen as JSON, either all of them or only those of one local database when namespace
 * is given. Unlike the other handlers here, headers and blocking mode are set before any parameter
 * is read or connection opened. handle passes the optional id and the repository to
 * ladeMessstellen, which picks the query, and writes the resulting list with MessstelleSerializer.
 */
package luwa.marlin.eel.plugin.http.handler;

import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;
import io.undertow.util.HttpString;

import java.util.List;
import java.util.Optional;

import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.domain.repository.RepositoryProvider;
import luwa.marlin.eel.plugin.http.BaseHandler;
import luwa.marlin.eel.plugin.http.ContentType;
import luwa.marlin.eel.plugin.http.Parameters;
import luwa.marlin.eel.plugin.json.serializer.messstelle.MessstelleSerializer;
import luwa.marlin.logging.Logger;
import luwa.marlin.qmeasurement.domain.messstelle.Messstelle;
import luwa.marlin.qmeasurement.domain.repository.MessstellenRepository;

/**
 * Handler für HTTP-APIs für Messstellen.
 *
 * URL-Parameter:
 *   - namespace: Die ID der lokalen Datenbank, deren Messstellen genauer betrachtet werden sollen.
 */
public class MessstellenHandler extends BaseHandler {

	public MessstellenHandler( RepositoryProvider repositoryProvider )
	{
		super( repositoryProvider );
	}

	@Override
	public void handle( HttpServerExchange exchange )
	throws Exception {
		exchange.getResponseHeaders().put( new HttpString( "Access-Control-Allow-Origin" ), "*" );
		exchange.getResponseHeaders().put( new HttpString( "Access-Control-Allow-Methods" ), "GET" );
		exchange.getResponseHeaders().put( Headers.CONTENT_TYPE, ContentType.JSON );
		exchange.startBlocking();

		Parameters parameter = new Parameters( exchange );

		// An absent namespace gives an empty Optional, which later selects the query for all
		// stations rather than causing an error.
		Optional<Long> lokaleDatenbankId = parameter.optionalLong( "namespace" );

		try ( Repositories repositories = repositoryProvider().connect() ) {

			List<Messstelle> messstellen = ladeMessstellen( lokaleDatenbankId, repositories.messstellenRepository() );

			// The list-taking write of the same serializer used for single stations writes the
			// whole result in one call.
			new MessstelleSerializer().write( exchange.getOutputStream(), messstellen );
		}
	}

	/**
	 * Lädt die Messstellen einer lokalen Datenbank oder, ohne Angabe einer Datenbank, alle Messstellen.
	 */
	private static List<Messstelle> ladeMessstellen(
		Optional<Long> optionaleLokaleDatenbankId,
		MessstellenRepository messstellenRepository )
    {
        // For example ?namespace=7 calls messstellenFürLokaleDatenbank(7), while a request without
        // namespace calls alleMessstellen().
        if ( optionaleLokaleDatenbankId.isPresent() )
        {
            long lokaleDatenbankId = optionaleLokaleDatenbankId.get();

            Logger.log().info( "Messstellen für lokale Datenbank " + lokaleDatenbankId + " angefordert" );

            return messstellenRepository.messstellenFürLokaleDatenbank( lokaleDatenbankId );
        }
        else {
            Logger.log().info( "Messstellen angefordert" );

            return messstellenRepository.alleMessstellen();
        }
    }
}
