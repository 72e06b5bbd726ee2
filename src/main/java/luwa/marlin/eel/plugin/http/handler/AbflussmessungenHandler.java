/*
 * Lists the Abflussmessungen of one station or one measuring device and writes them as JSON or
 * CSV. The query parameters first build an AbflussmessungsFilter, then pick the source list and
 * its title. The protocols of all loaded measurements are fetched so that the filter can check
 * them. DeltaQ deviations are loaded only for the measurements that pass the filter. The chosen
 * ExportFormat then sets the content headers and writes the body, and it reads station and
 * database data through lambdas that use the still-open Repositories connection.
 */
package luwa.marlin.eel.plugin.http.handler;

import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;
import io.undertow.util.HttpString;

import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.measure.MetricPrefix;
import javax.measure.quantity.Length;

import luwa.marlin.eel.domain.bearbeitung.messgerue4te.Messgerue4teArt;
import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.domain.repository.RepositoryProvider;
import luwa.marlin.eel.plugin.csv.abflussmessung.CSVAbflussmessungSerializer;
import luwa.marlin.eel.plugin.http.BaseHandler;
import luwa.marlin.eel.plugin.http.ContentType;
import luwa.marlin.eel.plugin.http.Parameters;
import luwa.marlin.eel.plugin.json.serializer.abflussmessung.AbflussmessungenSerializer;
import luwa.marlin.logging.Logger;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungsFilter;
import luwa.marlin.qmeasurement.domain.abflussmessung.DeltaQ;
import luwa.marlin.qmeasurement.domain.abflussmessung.TimeZone;
import luwa.marlin.qmeasurement.domain.filter.Filtergruppe;
import luwa.marlin.qmeasurement.domain.messstelle.LokaleDatenbank;
import luwa.marlin.qmeasurement.domain.messstelle.Messstelle;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;
import luwa.marlin.qmeasurement.domain.repository.AbflussmessungsRepository;
import luwa.marlin.qmeasurement.domain.repository.Messgerue4teRepository;
import luwa.marlin.qmeasurement.domain.units.Abfluss;

import tech.units.indriya.ComparableQuantity;
import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public class AbflussmessungenHandler extends BaseHandler {
	public AbflussmessungenHandler(RepositoryProvider repositoryProvider) {
		super(repositoryProvider);
	}

	@Override
	public void handle(HttpServerExchange exchange) throws Exception {
		// Only CORS headers are set here; the content type waits until the export format is known.
		exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Origin"), "*");
		exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Methods"), "GET");

		try (Repositories repositories = repositoryProvider().connect()) {
			Parameters parameter = new Parameters(exchange);
			AbflussmessungsRepository abflussmessungsRepository = repositories.abflussmessungsRepository();
			Messgerue4teRepository messgeräteRepository = repositories.messgeräteRepository();
			List<Filtergruppe> alleFiltergruppen = repositories.filterRepository().filtergruppen();

			// Every filter group is loaded so that the ids in filter_groups can be resolved
			// against them.
			AbflussmessungsFilter filter = abflussmessungsFilterFürParameter(parameter, alleFiltergruppen);
			BetitelteAbflussmessungen betitelteAbflussmessungen = abflussmessungenFürParameter(parameter, abflussmessungsRepository, messgeräteRepository);
			List<Abflussmessung> abflussmessungen = betitelteAbflussmessungen.abflussmessungen();
			// Protocols are fetched for the unfiltered list because the filter may test protocol
			// data such as the cross section.
			List<Erfassungsprotokoll> erfassungsprotokolle = erfassungsprotokolleFürAbflussmessungen(abflussmessungen, abflussmessungsRepository);

			List<Abflussmessung> gefilterteAbflussmessungen = filtere(abflussmessungen, erfassungsprotokolle, filter);

			// This count is taken before filtering, so it can exceed the number of measurements
			// written.
			Logger.log().info(abflussmessungen.size() + " Abflussmessungen geladen");

			List<Long> abflussmessungsIds = gefilterteAbflussmessungen.stream().map(abflussmessung -> abflussmessung.id().get()).collect(Collectors.toList());
			// Deviations are requested only for filtered ids, which keeps the DeltaQ query as
			// small as the output.
			Map<Long, DeltaQ> abweichungenZuKurve = repositories.deltaQRepository().abflussmessungsAbweichungenZuKurve(abflussmessungsIds);

			ExportFormat format = exportFormat(parameter);

			exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, format.contentType());
			// The title is used as the CSV file name; the JSON format ignores it and answers
			// "inline".
			exchange.getResponseHeaders().put(Headers.CONTENT_DISPOSITION, format.contentDisposition(betitelteAbflussmessungen.titel()));
			
			// Blocking mode is entered only after every header is set and just before the body is
			// streamed.
			exchange.startBlocking();
			
			// The provider lambdas are called during serialization, so this call must stay inside
			// the try block while repositories is still open.
			format.schreibeAbflussmessungen(
				exchange.getOutputStream(),
				gefilterteAbflussmessungen,
				erfassungsprotokolle,
				messstellenVerweis -> repositories.messstellenRepository().messstelle(messstellenVerweis),
				abweichungenZuKurve,
				lokaleDatenbankId -> repositories.messstellenRepository().lokaleDatenbank(lokaleDatenbankId)
			);
		}
	}

	/**
	 * Pairs each measurement with its protocol through a map keyed by the protocol's Optional
	 * measurement id. Collectors.toMap throws IllegalStateException on duplicate keys, so two
	 * protocols with the same id, or two with no id, abort the request. A measurement without a
	 * protocol reaches the filter as Optional.empty(), and input order is kept.
	 */
	private List<Abflussmessung> filtere(Collection<Abflussmessung> abflussmessungen, Collection<Erfassungsprotokoll> erfassungsprotokolle, AbflussmessungsFilter filter) {
		Map<Optional<Long>, Erfassungsprotokoll> erfassungsprotokollFürAbflussmessungsId = erfassungsprotokolle.stream()
			.collect(Collectors.toMap(Erfassungsprotokoll::abflussmessungsId, Function.identity()));
		
		return abflussmessungen.stream()
			.filter(abflussmessung -> filter.filter(abflussmessung, Optional.ofNullable(erfassungsprotokollFürAbflussmessungsId.get(abflussmessung.id()))))
			.collect(Collectors.toList());
	}

	/**
	 * Station plus namespace wins over device_kind plus device. If neither pair is complete, an
	 * empty list titled "Abflussmessungen" is returned, which still produces an empty JSON or CSV
	 * response.
	 */
	private BetitelteAbflussmessungen abflussmessungenFürParameter(Parameters parameter, AbflussmessungsRepository abflussmessungsRepository, Messgerue4teRepository messgeräteRepository) throws Exception	{
		if (parameter.exists("station") && parameter.exists("namespace")) {
			long messstellenNummer = parameter.mandatoryLong("station");
			long lokaleDatenbankId = parameter.mandatoryLong("namespace");
			MessstellenVerweis messstellenVerweis = MessstellenVerweis.inLokalerDatenbank(lokaleDatenbankId).fürMessstellenNummer(messstellenNummer);

			Logger.log().info("Abflussmessungen für Messstelle " + messstellenVerweis + " angefordert");

			return new BetitelteAbflussmessungen(
				"Abflussmessungen für Messstelle " + messstellenVerweis.interneKurzform(),
				abflussmessungsRepository.abflussmessungenFürMessstelle(messstellenVerweis)
			);
		} else if (parameter.exists("device_kind") && parameter.exists("device")) {
			// device_kind is resolved through Messgerue4teArt.fromKey and selects how the device
			// number and its measurements are looked up.
			Messgerue4teArt messgeräteArt = Messgerue4teArt.fromKey(parameter.mandatoryString("device_kind"));
			long messgerätId = parameter.mandatoryLong("device");
			
			Logger.log().info("Abflussmessungen für " + messgeräteArt.bezeichnung() + " " + messgerätId + " angefordert");

			// When the device number is known the title becomes "Abflussmessungen für
			// <bezeichnung> <nummer>"; without a number the suffix is left out.
			return new BetitelteAbflussmessungen(
				"Abflussmessungen für " + messgeräteArt.bezeichnung() + messgeräteArt.messgerätNummer(messgeräteRepository, messgerätId).map(nummer -> " " + nummer).orElse(""),
				messgeräteArt.abflussmessungenFürMessgerät(abflussmessungsRepository, messgerätId)
			);
		} else {
			Logger.log().warn("Fehlende(r) URL-Parameter für Request zu Abflussmessungen");

			return new BetitelteAbflussmessungen(
				"Abflussmessungen",
				Collections.emptyList()
			);
		}
	}
	
	/**
	 * Every criterion is optional and stays empty when its parameter is absent. Dates use
	 * yyyy-MM-dd; the minimum becomes the start of that day and the maximum becomes LocalTime.MAX
	 * on that day, so setting both to the same day covers the whole day. A malformed date throws
	 * DateTimeParseException.
	 */
	private AbflussmessungsFilter abflussmessungsFilterFürParameter(Parameters parameter, Collection<Filtergruppe> alleFiltergruppen) {
		DateTimeFormatter datumsformatTag = DateTimeFormatter.ofPattern("yyyy-MM-dd");

		List<Integer> filtergruppenIds = parameter.integerList("filter_groups");
		Optional<ZonedDateTime> datumVon = parameter.optionalString("filter_date_min").map(value -> LocalDate.parse(value, datumsformatTag).atStartOfDay(TimeZone.timeZoneMEZ));
		Optional<ZonedDateTime> datumBis = parameter.optionalString("filter_date_max").map(value -> LocalDate.parse(value, datumsformatTag).atTime(LocalTime.MAX).atZone(TimeZone.timeZoneMEZ));
		// Water level bounds are read as centimetres, and discharge bounds below as cubic metres
		// per second.
		Optional<ComparableQuantity<Length>> wasserstandVon = parameter.optionalDouble("filter_w_min").map(value -> Quantities.getQuantity(value, MetricPrefix.CENTI(Units.METRE)));
		Optional<ComparableQuantity<Length>> wasserstandBis = parameter.optionalDouble("filter_w_max").map(value -> Quantities.getQuantity(value, MetricPrefix.CENTI(Units.METRE)));
		Optional<ComparableQuantity<Abfluss>> abflussVon = parameter.optionalDouble("filter_q_min").map(value -> Quantities.getQuantity(value, luwa.marlin.qmeasurement.domain.units.Units.CUBIC_METRE_PER_SECOND));
		Optional<ComparableQuantity<Abfluss>> abflussBis = parameter.optionalDouble("filter_q_max").map(value -> Quantities.getQuantity(value, luwa.marlin.qmeasurement.domain.units.Units.CUBIC_METRE_PER_SECOND));
		// This is a placeholder cross section that carries only the requested id, and the filter
		// compares only that id. The other fields are empty defaults.
		Optional<Messquerschnitt> messquerschnitt = parameter.optionalLong("filter_place_of_measurement").flatMap(value -> Optional.of(new Messquerschnitt(
				Optional.of(value),
				"",
				Optional.empty(),
				List.of(),
			    true
			)));
		// Requested ids with no matching group are dropped without notice. The result follows the
		// order of the requested ids, and a repeated id adds its group again.
		List<Filtergruppe> filtergruppen = filtergruppenIds.stream()
			.map(id -> alleFiltergruppen.stream().filter(filtergruppe -> filtergruppe.id() == id).findFirst())
			.filter(Optional::isPresent)
			.map(Optional::get)
			.collect(Collectors.toList());
			
		return new AbflussmessungsFilter(filtergruppen, datumVon, datumBis, wasserstandVon, wasserstandBis, abflussVon, abflussBis, messquerschnitt);
	}

	/**
	 * Requires every measurement to carry an id; the ids are passed to the repository as one list.
	 */
	private List<Erfassungsprotokoll> erfassungsprotokolleFürAbflussmessungen(Collection<Abflussmessung> abflussmessungen, AbflussmessungsRepository abflussmessungsRepository) {
		return abflussmessungsRepository.erfassungsprotokolleFürAbflussmessungen(abflussmessungen.stream()
			.map(abflussmessung -> abflussmessung.id().get())
			.collect(Collectors.toList()));
	}

	/**
	 * A missing or unknown format value falls back to JSON; the key match ignores case, so "CSV"
	 * also selects CSV.
	 */
	private static ExportFormat exportFormat(Parameters parameter) {
		return parameter.optionalString("format")
			.flatMap(ExportFormat::fromKey)
			.orElse(ExportFormat.JSON);
	}

	/**
	 * Each constant supplies its own content type, disposition, query key and writer. JSON uses
	 * the DeltaQ map and ignores the database provider, while CSV uses the database provider and
	 * ignores the DeltaQ map.
	 */
	private enum ExportFormat {
		JSON {
			@Override
			public String contentType() {
				return ContentType.JSON;
			}

			@Override
			public String contentDisposition(String filename) {
				return "inline";
			}

			@Override
			public String key() {
				return "json";
			}

			@Override
			public void schreibeAbflussmessungen(
				OutputStream out,
				Iterable<Abflussmessung> abflussmessungen,
				List<Erfassungsprotokoll> erfassungsprotokolle,
				Function<MessstellenVerweis, Optional<Messstelle>> messstellenProvider,
				Map<Long, DeltaQ> abweichungenZuKurve,
				Function<Long, Optional<LokaleDatenbank>> lokaleDatenbankProvider) throws IOException
			{
				new AbflussmessungenSerializer(erfassungsprotokolle, messstellenProvider, abweichungenZuKurve).write(out, abflussmessungen);
			}
		},
		CSV {
			@Override
			public String contentType() {
				return ContentType.CSV;
			}

			@Override
			public String contentDisposition(String baseFilename) {
				// The title is inserted unchanged between quotes, so "Abflussmessungen" becomes
				// attachment; filename="Abflussmessungen.csv".
				return "attachment; filename=\"" + baseFilename + ".csv\"";
			}

			@Override
			public String key() {
				return "csv";
			}

			@Override
			public void schreibeAbflussmessungen(
				OutputStream out,
				Iterable<Abflussmessung> abflussmessungen,
				List<Erfassungsprotokoll> erfassungsprotokolle,
				Function<MessstellenVerweis, Optional<Messstelle>> messstellenProvider,
				Map<Long, DeltaQ> abweichungenZuKurve,
				Function<Long, Optional<LokaleDatenbank>> lokaleDatenbankProvider) throws IOException
			{
				new CSVAbflussmessungSerializer(erfassungsprotokolle, messstellenProvider, lokaleDatenbankProvider).write(out, abflussmessungen);
			}
		};

		public abstract String contentType();
		public abstract String contentDisposition(String baseFilename);
		public abstract String key();

		public abstract void schreibeAbflussmessungen(
			OutputStream out,
			Iterable<Abflussmessung> abflussmessungen,
			List<Erfassungsprotokoll> erfassungsprotokolle,
			Function<MessstellenVerweis, Optional<Messstelle>> messstellenProvider,
			Map<Long, DeltaQ> abweichungenZuKurve,
			Function<Long, Optional<LokaleDatenbank>> lokaleDatenbankProvider) throws IOException;

		/**
		 * Scans the constants in declaration order and returns the first key that matches ignoring
		 * case; a null key matches nothing and gives empty.
		 */
		public static Optional<ExportFormat> fromKey(String key) {
			for (ExportFormat format : values()) {
				if (format.key().equalsIgnoreCase(key)) {
					return Optional.of(format);
				}
			}

			return Optional.empty();
		}
	}

	/**
	 * Holds the measurement list together with the title that the export format turns into a file
	 * name.
	 */
	private static class BetitelteAbflussmessungen {
		private final String titel;
		private final List<Abflussmessung> abflussmessungen;

		public BetitelteAbflussmessungen(String titel, List<Abflussmessung> abflussmessungen) {
			this.titel = titel;
			this.abflussmessungen = abflussmessungen;
		}
		
		public String titel() {
			return titel;
		}
		
		public List<Abflussmessung> abflussmessungen() {
			return abflussmessungen;
		}
	}
}
