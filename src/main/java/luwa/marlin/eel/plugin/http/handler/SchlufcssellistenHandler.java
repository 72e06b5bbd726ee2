/*
 * Delivers all general key lists in one JSON response. handle fetches the lists for Befestigung,
 * Filtergruppe and Messart up front, then hands fifteen named lists from the
 * SchlufcssellistenRepository to EnumSerializer.toJSON together with a callback that appends three
 * hand-built fields through the same JsonGenerator. Each helper catches its own IOException and
 * only logs it, so a failure in one does not stop the next helper or the response. The filter
 * groups come from a separate filterRepository on the same connection.
 */
package luwa.marlin.eel.plugin.http.handler;

import com.fasterxml.jackson.core.JsonGenerator;

import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;
import io.undertow.util.HttpString;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.domain.repository.RepositoryProvider;
import luwa.marlin.eel.domain.repository.SchlufcssellistenRepository;
import luwa.marlin.eel.plugin.http.BaseHandler;
import luwa.marlin.eel.plugin.http.ContentType;
import luwa.marlin.eel.plugin.json.serializer.EnumSerializer;
import luwa.marlin.eel.plugin.json.serializer.EnumSerializer.NamedEnum;
import luwa.marlin.eel.plugin.json.serializer.filter.FiltergruppeSerializer;
import luwa.marlin.logging.Logger;
import luwa.marlin.qmeasurement.domain.filter.Filtergruppe;
import luwa.marlin.qmeasurement.domain.messgerue4te.schlufcssellisten.Befestigung;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;

/**
 * Handler für HTTP-APIs für allgemeine Schlüssellisten.
 */
public class SchlufcssellistenHandler extends BaseHandler {

	public SchlufcssellistenHandler( RepositoryProvider repositoryProvider )
	{
		super( repositoryProvider );
	}

	@Override
	public void handle( HttpServerExchange exchange )
	throws Exception {
		exchange.getResponseHeaders().put( new HttpString( "Access-Control-Allow-Origin" ), "*" );
		exchange.getResponseHeaders().put( new HttpString( "Access-Control-Allow-Methods" ), "GET" );

		try ( Repositories repositories = repositoryProvider().connect() ) {
			exchange.getResponseHeaders().put( Headers.CONTENT_TYPE, ContentType.JSON );
			exchange.startBlocking();

			// These three lists are loaded into locals before the call so the callback can capture
			// them; the fifteen enum lists are fetched while the argument list is built, all
			// before toJSON starts writing.
			SchlufcssellistenRepository schlüssellisten = repositories.schlüssellistenRepository();
			List<Befestigung> befestigungen = schlüssellisten.befestigung();
			List<Filtergruppe> filtergruppen = repositories.filterRepository().filtergruppen();
			List<Messart> messarten = schlüssellisten.messarten();

			// The helpers write named fields, so they rely on the generator being positioned
			// inside an object when toJSON invokes the callback; Jackson rejects field names
			// anywhere else.
			EnumSerializer.toJSON( exchange.getOutputStream(), Arrays.asList(
				new NamedEnum( "checkStatus", schlüssellisten.prüfstatus() ),
				new NamedEnum( "quality", schlüssellisten.qualität() ),
				new NamedEnum( "automaticRecording", schlüssellisten.automatischeErfassung() ),
				new NamedEnum( "windDirection", schlüssellisten.windrichtung() ),
				new NamedEnum( "operator", schlüssellisten.organisationseinheiten() ),
				new NamedEnum( "countingDeviceManufacturers", schlüssellisten.herstellerZählgerät() ),
				new NamedEnum( "deviceBodyManufacturers", schlüssellisten.herstellerFlügelkörper() ),
				new NamedEnum( "propellerManufacturers", schlüssellisten.herstellerSchaufel() ),
				new NamedEnum( "sensorManufacturers", schlüssellisten.herstellerSonde() ),
				new NamedEnum( "bediengeraetManufacturers", schlüssellisten.herstellerBediengerät() ),
				new NamedEnum( "sensorTypes", schlüssellisten.gerätenamenSonde() ),
				new NamedEnum( "deviceBodyTypes", schlüssellisten.flügelkörperTypen() ),
				new NamedEnum( "deviceBodyDenotations", schlüssellisten.flügelkörperBezeichnungen() ),
				new NamedEnum( "automaticRecordings", schlüssellisten.automatischeErfassungen() ),
				new NamedEnum( "waterStage", schlüssellisten.wasserstand() )
			), ( JsonGenerator json, OutputStream out ) -> {
				// The call order fixes the field order in the output: mounting, then
				// filtergruppen, then messarten.
				schreibeBefestigungen( json, befestigungen );
				schreibeFiltergruppen( json, filtergruppen );
				schreibeMessarten( json, messarten );
			} );
		}
	}

	/**
	 * Serialisiert die Liste an Befestigungen zu JSON.
	 */
	private void schreibeBefestigungen(
		JsonGenerator json,
		Iterable<Befestigung> befestigungen )
	{
		try {
			// Each entry becomes an object such as {id: 5, name: ..., defaultMeasurementDirection:
			// ...}; nameOrEmpty supplies the name, and the direction is written as its key.
			json.writeArrayFieldStart( "mounting" );

			for ( Befestigung befestigung : befestigungen ) {
				json.writeStartObject();
				json.writeNumberField( "id", befestigung.id() );
				json.writeStringField( "name", befestigung.nameOrEmpty() );
				json.writeStringField( "defaultMeasurementDirection", befestigung.standardMessrichtung().key() );
				json.writeEndObject();
			}

			json.writeEndArray();
		}
		catch ( IOException ex ) {
			// Only the message is logged; the exception itself is not passed to the logger.
			Logger.log().error( "Schlüsselliste für Befestigung konnte nicht zu JSON serialisiert werden" );
		}
	}

	/**
	 * Serialisiert die Liste an Messarten zu JSON.
	 */
	private void schreibeMessarten(
		JsonGenerator json,
		Iterable<Messart> messarten )
	{
		try {
			// An empty list still writes the field, as an empty array.
			json.writeArrayFieldStart( "messarten" );

			for ( Messart messart : messarten ) {
				json.writeStartObject();
				// value carries the key of the Messart, and label carries its beschreibung text.
				json.writeStringField( "value", messart.key() );
				json.writeStringField( "label", messart.beschreibung() );
				json.writeEndObject();
			}

			json.writeEndArray();
		}
		catch ( IOException ex ) {
			Logger.log().error( "Schlüsselliste für Messart konnte nicht zu JSON serialisiert werden" );
		}
	}

	private void schreibeFiltergruppen( JsonGenerator json, Iterable<Filtergruppe> filtergruppen ) {
		try {
			// FiltergruppeSerializer must write exactly one value after this field name, or the
			// generator is left with a field that has no value.
			json.writeFieldName( "filtergruppen" );
			new FiltergruppeSerializer().write( json, filtergruppen );
		}
		catch ( IOException ex ) {
			Logger.log().error( "Filtergruppen konnten nicht zu JSON serialisiert werden" );
		}
	}
}
