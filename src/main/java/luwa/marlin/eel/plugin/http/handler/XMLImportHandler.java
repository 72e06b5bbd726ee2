/*
 * Imports one discharge measurement from an uploaded XML file through a multipart POST request,
 * then answers with the stored measurement as JSON without splines. The form fields supply the
 * target station, a start time in epoch milliseconds and optional IDs of existing devices. The
 * inner repository class redirects the parser's device lookups to those chosen IDs. After parsing,
 * the station and start time are overwritten with the form values. The measurement is then
 * calculated, stored and read back inside one transaction, and the same exchange carries both the
 * status code and the serialized result.
 */
package luwa.marlin.eel.plugin.http.handler;

import io.undertow.server.HttpServerExchange;
import io.undertow.server.handlers.form.FormData;
import io.undertow.server.handlers.form.FormDataParser;
import io.undertow.server.handlers.form.FormParserFactory;
import io.undertow.util.Headers;
import io.undertow.util.HttpString;
import io.undertow.util.StatusCodes;

import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.Deque;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.domain.repository.RepositoryProvider;
import luwa.marlin.eel.domain.rules.IncompleteCalculations;
import luwa.marlin.eel.plugin.http.BaseHandler;
import luwa.marlin.eel.plugin.http.ContentType;
import luwa.marlin.eel.plugin.json.serializer.abflussmessung.AbflussmessungSerializer;
import luwa.marlin.eel.plugin.xml.XMLAbflussmessungImporter;
import luwa.marlin.logging.Logger;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungSpeichernDaten;
import luwa.marlin.qmeasurement.domain.abflussmessung.TimeZone;
import luwa.marlin.qmeasurement.domain.messgerue4te.Bediengerue4t;
import luwa.marlin.qmeasurement.domain.messgerue4te.Eichgleichung;
import luwa.marlin.qmeasurement.domain.messgerue4te.Messflufcgel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Sonde;
import luwa.marlin.qmeasurement.domain.messgerue4te.Zue4hlgerue4t;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;
import luwa.marlin.qmeasurement.domain.repository.AbflussmessungsRepository;
import luwa.marlin.qmeasurement.domain.repository.ImportBasiertesMessgerue4teRepository;
import luwa.marlin.qmeasurement.domain.repository.Messgerue4teRepository;

import org.xml.sax.SAXException;

public class XMLImportHandler extends BaseHandler {

    public XMLImportHandler(RepositoryProvider repositoryProvider)
    {
        super(repositoryProvider);
    }

    /**
     * Device repository for the XML parser. Calibration-equation lookups go to the existing
     * repository by calibration number. The four device lookups ignore the number read from the
     * XML and load the device whose ID was chosen in the form.
     */
    private static class ForeignMappingImportBasiertesMessgerue4teRepository implements ImportBasiertesMessgerue4teRepository {
        private final Messgerue4teRepository existierendeMessgeräte;
        private final Optional<Long> messflügelId;
        private final Optional<Long> zählgerätId;
        private final Optional<Long> bediengerätId;
        private final Optional<Long> sondenId;

        public ForeignMappingImportBasiertesMessgerue4teRepository(
                Messgerue4teRepository existierendeMessgeräte,
                Optional<Long> messflügelId,
                Optional<Long> zählgerätId,
                Optional<Long> bediengerätId,
                Optional<Long> sondenId)
        {
            this.existierendeMessgeräte = existierendeMessgeräte;
            this.messflügelId = messflügelId;
            this.zählgerätId = zählgerätId;
            this.bediengerätId = bediengerätId;
            this.sondenId = sondenId;
        }

        @Override
        public Optional<Eichgleichung> eichgleichungFürEichnummer(String eichnummer) {
            return existierendeMessgeräte.eichgleichungFürEichnummer(eichnummer);
        }

        @Override
        public Optional<Messflufcgel> messflügelFürEichgleichung(long eichgleichungsId) {
            return existierendeMessgeräte.messflügelFürEichgleichung(eichgleichungsId);
        }

        @Override
        public Optional<Zue4hlgerue4t> zählgerätFürZählgeräteNummer(String zählgeräteNummer) {
            // The counting-device number from the XML is not used; the form's countingDeviceId
            // decides the result, and an absent ID gives empty.
            return mapToExisting("Zählgerät", existierendeMessgeräte::zählgerät, zählgerätId);
        }

        @Override
        public Optional<Bediengerue4t> bediengerätFürGerätenummer(String gerätenummer) {
            return mapToExisting("Bediengerät", existierendeMessgeräte::bediengerät, bediengerätId);
        }

        @Override
        public Optional<Sonde> sondeFürSondenNummer(String sondenNummer) {
            return mapToExisting("Sonde", existierendeMessgeräte::sonde, sondenId);
        }

        @Override
        public Optional<Messflufcgel> messflügelFürEichnummer(String eichnummer) {
            // Unlike messflügelFürEichgleichung, which delegates by equation ID, this lookup
            // ignores the calibration number and uses the form's measurementDeviceId.
            return mapToExisting("Messflügel", existierendeMessgeräte::messflügel, messflügelId);
        }

        /**
         * Lets repository getters that declare checked exceptions be passed as method references,
         * so mapToExisting can catch and log them in one place.
         */
        private interface LoadFromRepository<A> {
            Optional<A> load(long id) throws Exception;
        }

        /**
         * Returns empty both when no ID was chosen and when loading fails, so the caller cannot
         * tell the two cases apart except through the error log.
         */
        private <A> Optional<A> mapToExisting(String messgerätetyp, final LoadFromRepository<A> mapping, final Optional<Long> mappedId) {
            if (mappedId.isEmpty()) {
                return Optional.empty();
            }
            try {
                return mapping.load(mappedId.get());
            } catch (Exception e) {
                Logger.log().error("Konnte " + messgerätetyp + " mit ID " + mappedId + " nicht laden");
                return Optional.empty();
            }
        }
    }

    @Override
    public void handle(HttpServerExchange exchange) throws Exception {
        // These CORS headers are set before any branch, so error responses carry them too.
        exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Origin"), "*");
        exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Methods"), "OPTIONS,POST");
        exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, ContentType.JSON);
        Logger.log().info("Importiere Abflussmessung aus XML-Datei...");
        exchange.setStatusCode(StatusCodes.INTERNAL_SERVER_ERROR); // set to this by default. errors will get overridden later

        FormParserFactory.Builder builder = FormParserFactory.builder();
        // Undertow returns null here when the request's content type has no matching form parser;
        // the null check below then leaves every field empty.
        FormDataParser formDataParser = builder.build().createParser(exchange);

        // All inputs start empty and stay empty unless the form sets them, so the checks further
        // down can report what is missing.
        Optional<Long> messstellenNummer = Optional.empty();
        Optional<Long> lokaleDatenbankId = Optional.empty();
        Optional<Long> starttime = Optional.empty();
        Optional<Long> messflügelId = Optional.empty();
        Optional<Long> zählgerätId = Optional.empty();
        Optional<Long> bediengerätId = Optional.empty();
        Optional<Long> sondenId = Optional.empty();
        // The repository connection is closed when the try block ends, also on the early
        // BAD_REQUEST returns and on thrown exceptions.
        try (Repositories repositories = repositoryProvider().connect()) {
            Optional<FormData.FileItem> importDatei = Optional.empty();

            if (formDataParser != null) {
                // parseBlocking needs the exchange in blocking mode, so this call has to come
                // first.
                exchange.startBlocking();
                FormData formData = formDataParser.parseBlocking();
                for (String fieldName : formData) {
                    Deque<FormData.FormValue> formValues = formData.get(fieldName);
                    // If a field appears more than once, each value overwrites the previous one,
                    // so the last value wins.
                    for (FormData.FormValue formValue : formValues) {
                        if ("stationId".equals(fieldName)) {
                            // optionalLongFrom throws NumberFormatException for a non-numeric
                            // value such as "abc", which leaves this method before any BAD_REQUEST
                            // response is sent.
                            messstellenNummer = optionalLongFrom(formValue);
                        }
                        if ("stationNamespaceId".equals(fieldName)) {
                            lokaleDatenbankId = optionalLongFrom(formValue);
                        }
                        if ("starttime".equals(fieldName)) {
                            starttime = optionalLongFrom(formValue);
                        }
                        if ("measurementDeviceId".equals(fieldName)) {
                            messflügelId = optionalLongFrom(formValue);
                        }
                        if ("countingDeviceId".equals(fieldName)) {
                            zählgerätId = optionalLongFrom(formValue);
                        }
                        if ("bediengeraetId".equals(fieldName)) {
                            bediengerätId = optionalLongFrom(formValue);
                        }
                        if ("sensorId".equals(fieldName)) {
                            sondenId = optionalLongFrom(formValue);
                        }
                        // A "file" field that holds plain text instead of an uploaded file is
                        // skipped, so it later counts as missing XML.
                        if ("file".equals(fieldName) && formValue.isFileItem()) {
                            importDatei = Optional.of(formValue.getFileItem());
                        }
                    }
                }
            }

            // Checks run in this order, so only the first missing parameter is reported.
            if (messstellenNummer.isEmpty()) {
                exchange.setStatusCode(StatusCodes.BAD_REQUEST);
                exchange.getResponseSender().send("Request parameter stationId (long) is missing");
                Logger.log().warn("Import not performed, stationId is missing in request.");
                return;
            }
            if (lokaleDatenbankId.isEmpty()) {
                exchange.setStatusCode(StatusCodes.BAD_REQUEST);
                exchange.getResponseSender().send("Request parameter stationNamespaceId (long) is missing");
                Logger.log().warn("Import not performed, stationNamespaceId is missing in request.");
                return;
            }
            if (starttime.isEmpty()) {
                exchange.setStatusCode(StatusCodes.BAD_REQUEST);
                exchange.getResponseSender().send("Request parameter starttime (long) is missing");
                Logger.log().warn("Import not performed, starttime is missing in request.");
                return;
            }
            if (importDatei.isEmpty()) {
                exchange.setStatusCode(StatusCodes.BAD_REQUEST);
                exchange.getResponseSender().send("XML file data is missing or not valid");
                Logger.log().warn("Import not performed, XML missing or not valid.");
                return;
            }

            // Only the device IDs are optional; a missing one makes the matching device lookup
            // return empty rather than rejecting the request.
            ForeignMappingImportBasiertesMessgerue4teRepository messgeräte =
                    new ForeignMappingImportBasiertesMessgerue4teRepository(repositories.messgeräteRepository(), messflügelId, zählgerätId, bediengerätId, sondenId);
            MessstellenVerweis zielMessstelle = MessstellenVerweis
                    .inLokalerDatenbank(lokaleDatenbankId.get())
                    .fürMessstellenNummer(messstellenNummer.get());
            // The parser reads the devices through the mapping repository, which returns the ones
            // chosen in the form.
            AbflussmessungSpeichernDaten speichernDaten = parseXML(importDatei.get(), messgeräte, repositories.messgeräteRepository());

            // The station read from the XML is replaced by the one given in the form.
            speichernDaten
                    .erfassungsprotokoll()
                    .messstelle()
                    .ändereMessstelleZu(zielMessstelle);

            // starttime is read as epoch milliseconds in the MEZ zone; for example, 1000 is one
            // second after 1970-01-01T00:00Z.
            speichernDaten
                    .erfassungsprotokoll()
                    .kopfinformationen()
                    .ändereZeitpunktMessbeginn(ZonedDateTime.ofInstant(Instant.ofEpochMilli(starttime.get()),TimeZone.timeZoneMEZ));

            // If the reference read back after the change differs from the target, an
            // IllegalArgumentException leaves the handler before anything is stored.
            if (!zielMessstelle.equals(speichernDaten.erfassungsprotokoll().messstelle().messstellenVerweis())) {
                throw new IllegalArgumentException("Station of XML file is of another station: " + speichernDaten.erfassungsprotokoll().messstelle().messstellenVerweis() + " instead of " + zielMessstelle);
            }

            // Calculating, storing and reading back run in one transaction, so the
            // RuntimeException below stops the import when the stored data cannot be read back.
            repositories.withTransaction(() -> {
                // calculateFor returns the ID under which the measurement was stored; that ID is
                // then used to read back both the measurement and its capture protocol.
                long abflussmessungsId = new IncompleteCalculations().calculateFor(speichernDaten, repositories, false);
                AbflussmessungsRepository abflussmessungsRepository = repositories.abflussmessungsRepository();
                Optional<Abflussmessung> abflussmessung = abflussmessungsRepository.abflussmessung(abflussmessungsId);
                Optional<Erfassungsprotokoll> erfassungsprotokoll = abflussmessungsRepository.erfassungsprotokollFürAbflussmessung(abflussmessungsId);
                // Both objects are needed for the JSON response, so either one missing is treated
                // as a failed import.
                if (abflussmessung.isEmpty() || erfassungsprotokoll.isEmpty()) {
                    Logger.log().error("The recently stored measurement or its protocol is missing for ID " + abflussmessungsId);
                    Logger.log().debug("Measurement with ID " + abflussmessungsId + " was present: " + abflussmessung.isPresent());
                    Logger.log().debug("Protocol for measurement with ID " + abflussmessungsId + " was present: " + erfassungsprotokoll.isPresent());
                    throw new RuntimeException("Import failed with measurement calculation.");
                }

                // The status must be set before the serializer writes to the output stream,
                // because writing the body commits the response headers.
                exchange.setStatusCode(StatusCodes.OK);
                // hier mit dem Plugin Abflussmessung.JSON OHNE SPLINES serialisieren
                AbflussmessungSerializer.toJSON_ohneSplines(exchange.getOutputStream(), abflussmessung.get(), erfassungsprotokoll.get());
            });
        }
    }

    /**
     * A missing value and the literal text "null" both give empty; any other text must parse as a
     * long.
     */
    private static Optional<Long> optionalLongFrom(FormData.FormValue formValue) {
        String stringValue = formValue.getValue();
        if (null != stringValue && !"null".equals(stringValue)) {
            return Optional.of(Long.parseLong(stringValue));
        } else {
            return Optional.empty();
        }
    }

    /**
     * The stream from the uploaded file is closed after parsing, whether parse returns or throws.
     */
    private AbflussmessungSpeichernDaten parseXML(FormData.FileItem xmlDatei, ImportBasiertesMessgerue4teRepository importBasierteMessgeräte, Messgerue4teRepository messgeräte) throws IOException, ParserConfigurationException, SAXException {
        try (InputStream xmlStream = xmlDatei.getInputStream()) {
            return XMLAbflussmessungImporter.parse(xmlStream, importBasierteMessgeräte, messgeräte);
        }

    }

}
