/*
 * Answers a request for one Abflussmessung, found either by its id or by station, namespace and
 * start time, and writes it as JSON. After the lookup it loads the matching Erfassungsprotokoll
 * and the Trockenprofilteil list valid at the measurement start. It runs PersistierendeBerechnung,
 * which computes results only if they are not there yet, and serializes that result if present,
 * else the stored measurement. A missing match or missing parameters yield the body "{}". One
 * Repositories connection is opened per request and closed when handle ends, so every lookup and
 * all serialization happen inside that block.
 */
package luwa.marlin.eel.plugin.http.handler;

import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;
import io.undertow.util.HttpString;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.eel.domain.berechnung.berechner.PersistierendeBerechnung;
import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.domain.repository.RepositoryProvider;
import luwa.marlin.eel.plugin.http.BaseHandler;
import luwa.marlin.eel.plugin.http.ContentType;
import luwa.marlin.eel.plugin.http.Parameters;
import luwa.marlin.eel.plugin.json.serializer.abflussmessung.AbflussmessungSerializer;
import luwa.marlin.logging.Logger;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.TimeZone;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.profil.Trockenprofilteil;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Messstelle;
import luwa.marlin.qmeasurement.domain.repository.AbflussmessungsRepository;
import luwa.marlin.qmeasurement.domain.repository.TrockenprofilRepository;

public class AbflussmessungHandler extends BaseHandler {
	public AbflussmessungHandler(RepositoryProvider repositoryProvider) {
		super(repositoryProvider);
	}
	
	@Override
	public void handle(HttpServerExchange exchange) throws Exception {
		// Headers are set first because they cannot change once body bytes have been written to
		// the response.
		exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Origin"), "*");
		exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Methods"), "GET");
		exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, ContentType.JSON);
			
		// Undertow requires blocking mode before getOutputStream is written to from the handler
		// thread.
		exchange.startBlocking();
		
		try (Repositories repositories = repositoryProvider().connect()) {
			AbflussmessungsRepository abflussmessungsRepository = repositories.abflussmessungsRepository();
			Parameters parameter = new Parameters(exchange);
			
			Optional<Abflussmessung> abflussmessungOptional = abflussmessungFürParameter(parameter, abflussmessungsRepository);
			
			// Both flags default to false when the query parameter is absent.
			Boolean calculateGeschwindigkeitsPlot = parameter.optionalBoolean("load3d").orElse(false);

			Boolean neueBerechnungsart = parameter.optionalBoolean("neue_berechnungsart").orElse(false);

			if (abflussmessungOptional.isEmpty()) {
				Logger.log().warn("Abflussmessung nicht gefunden");

				// Closing the PrintWriter also closes the exchange output stream, which ends the
				// response with just "{}".
				try (PrintWriter writer = new PrintWriter(exchange.getOutputStream())) {
					writer.println("{}");
				}
			} else {
				Abflussmessung abflussmessung = abflussmessungOptional.get();
				// Both get() calls assume a stored measurement carries an id and has a protocol;
				// if either is empty, NoSuchElementException leaves handle.
				Erfassungsprotokoll erfassungsprotokoll = abflussmessungsRepository.erfassungsprotokollFürAbflussmessung(abflussmessung.id().get()).get();
				List<Trockenprofilteil> trockenprofilTeile = trockenprofilTeile(erfassungsprotokoll, repositories.trockenprofilRepository());
				Optional<Quantity<Length>> trockenprofilVerschiebung = Optional.empty();

				// The shift is looked up by the trockenprofilId of the first part only; with no
				// parts it stays empty and is passed on as such.
				if(!trockenprofilTeile.isEmpty()){
					trockenprofilVerschiebung = repositories.trockenprofilRepository().trockenprofilVerschiebung(trockenprofilTeile.get(0).trockenprofilId());
				}

				PersistierendeBerechnung berechnung = new PersistierendeBerechnung();
				Optional<Abflussmessung> berechneteAbflussmessung = berechnung.berechneErgebnisseFallsNochNichtGeschehen(abflussmessung, repositories, neueBerechnungsart);

				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					AbflussmessungSerializer.toJSON_ohneSplines(out, berechneteAbflussmessung.orElse(abflussmessung), erfassungsprotokoll);

					Logger.log().info(out);
				}

				// The load3d flag is passed through as calculateGeschwindigkeitsPlot, which
				// decides whether the velocity plot is part of the JSON.
				AbflussmessungSerializer.toJSON(exchange.getOutputStream(), berechneteAbflussmessung.orElse(abflussmessung), erfassungsprotokoll, calculateGeschwindigkeitsPlot, trockenprofilTeile, trockenprofilVerschiebung);
			}
		}
	}

	/**
	 * Collects the parts of every profile name that the protocol's Messquerschnitt reports for the
	 * measurement start, each queried by station number and name. Parts are added in name order,
	 * and a name returned twice adds its parts twice. Without a Messquerschnitt the result is an
	 * empty immutable list.
	 */
	private List<Trockenprofilteil> trockenprofilTeile(Erfassungsprotokoll erfassungsprotokoll, TrockenprofilRepository trockenprofileRepository) throws SQLException
	{
		Messstelle messstelle = erfassungsprotokoll.messstelle();
		ZonedDateTime messzeitpunkt = erfassungsprotokoll.kopfinformationen().zeitpunktMessbeginn();

		if (messstelle.messquerschnitt().isPresent()) {
			Messquerschnitt messquerschnitt = messstelle.messquerschnitt().get();

			ArrayList<Trockenprofilteil> trockenprofilTeile = new ArrayList<>();
			for (String trockenprofilName : messquerschnitt.trockenprofilNameZumZeitpunkt(messzeitpunkt)) {
				trockenprofilTeile.addAll(trockenprofileRepository.trockenprofil(messstelle.messstellenVerweis().messstellenNummer(), trockenprofilName));
			}

			return trockenprofilTeile;
		} else {
			return List.of();
		}
	}
	
	/**
	 * An id takes precedence: station, namespace and at are read only when id is absent, and all
	 * three must be present. Otherwise the request is logged and an empty result is returned.
	 */
	private Optional<Abflussmessung> abflussmessungFürParameter(Parameters parameter, AbflussmessungsRepository abflussmessungsRepository) throws Exception {
		if (parameter.exists("id")) {
			long abflussmessungsId = parameter.mandatoryLong("id");

			Logger.log().info("Abflussmessung mit ID " + abflussmessungsId + " angefordert");

			return abflussmessungsRepository.abflussmessung(abflussmessungsId);
		} else if (Stream.of("station", "namespace", "at").allMatch(parameter::exists)) {
			long messstellenNummer = parameter.mandatoryLong("station");
			long lokaleDatenbankId = parameter.mandatoryLong("namespace");
			MessstellenVerweis messstellenVerweis = MessstellenVerweis.inLokalerDatenbank(lokaleDatenbankId).fürMessstellenNummer(messstellenNummer);
			long messbeginnZeitstempelMillisekunden = parameter.mandatoryLong("at");
			// "at" is epoch milliseconds, converted to a ZonedDateTime in TimeZone.timeZoneMEZ
			// before the repository compares it with measurement start times.
			ZonedDateTime messbeginn = ZonedDateTime.ofInstant(Instant.ofEpochMilli(messbeginnZeitstempelMillisekunden), TimeZone.timeZoneMEZ);

			Logger.log().info("Abflussmessung für Messstelle " + messstellenVerweis + " am " + messbeginn + " (" + messbeginnZeitstempelMillisekunden + ") angefordert");

			return abflussmessungsRepository.abflussmessungFürZeitpunkt(messstellenVerweis, messbeginn);
		} else {
			Logger.log().warn("Fehlende(r) URL-Parameter für Request zu Abflussmessung");

			return Optional.empty();
		}
	}
}
