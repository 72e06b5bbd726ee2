/*
 * Streams one kind of device as a CSV download. handle reads the mandatory device_kind and the
 * optional search term, builds the file name from the kind's bezeichnung and the current date,
 * sets CSV and Content-Disposition headers and lets Messgerue4teArt.csvExport write the rows
 * through the repository. The repository connection stays open until the export has finished
 * writing.
 */
package luwa.marlin.eel.plugin.http.handler;

import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;
import io.undertow.util.HttpString;

import java.time.format.DateTimeFormatter;

import luwa.marlin.eel.domain.bearbeitung.messgerue4te.Messgerue4teArt;
import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.domain.repository.RepositoryProvider;
import luwa.marlin.eel.plugin.http.BaseHandler;
import luwa.marlin.eel.plugin.http.ContentType;
import luwa.marlin.eel.plugin.http.Parameters;
import luwa.marlin.logging.Logger;
import luwa.marlin.qmeasurement.domain.repository.Messgerue4teRepository;
import luwa.marlin.qmeasurement.technical.time.Clock;

/**
 * Handler für HTTP-APIs zum Messgeräte-Export.
 */
public class Messgerue4teExportHandler extends BaseHandler {

	/**
	 * Wie das Messgeräte-Export CSV im Browser angezeigt wird.
	 */
	private static String csvFileAttachment( String baseFilename )
	{
		// The name is quoted so the spaces in it survive, and .csv is appended here, so callers
		// pass the name without an extension.
		return "attachment; filename=\"" + baseFilename + ".csv\"";
	}

	public Messgerue4teExportHandler( RepositoryProvider repositoryProvider )
	{
		super( repositoryProvider );
	}

	@Override
	public void handle( HttpServerExchange exchange )
	throws Exception {
		exchange.getResponseHeaders().put( new HttpString( "Access-Control-Allow-Origin" ), "*" );
		exchange.getResponseHeaders().put( new HttpString( "Access-Control-Allow-Methods" ), "GET" );

		Logger.log().info( "Messgeräte-Export angefordert" );

		try ( Repositories repositories = repositoryProvider().connect() ) {
			Messgerue4teRepository messgeräteRepository = repositories.messgeräteRepository();

			Parameters parameter = new Parameters( exchange );
			Messgerue4teArt messgeräteArt =
				Messgerue4teArt.fromKey( parameter.mandatoryString( "device_kind" ) );
			// A missing search parameter becomes the empty string, which is passed to the export
			// as is.
			String suchbegriff = parameter.optionalString( "search" ).orElse( "" );

			// A bezeichnung B gives B-Export vom followed by the date as day.month.year,
			// zero-padded to two, two and four digits, taken from Clock.now().
			String dateiname = messgeräteArt.bezeichnung() +
				"-Export vom " + Clock.now().format( DateTimeFormatter.ofPattern( "dd.MM.yyyy" ) );

			exchange.getResponseHeaders().put( Headers.CONTENT_TYPE, ContentType.CSV );
			exchange.getResponseHeaders().put( Headers.CONTENT_DISPOSITION, csvFileAttachment( dateiname ) );
			exchange.startBlocking();

			messgeräteArt.csvExport( exchange.getOutputStream(), messgeräteRepository, suchbegriff );
		}
	}
}
