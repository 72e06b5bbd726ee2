/*
 * Parses an uploaded XML measurement file and checks whether the station and measuring devices it
 * names already exist in the database, then answers with a JSON report. handle reads the multipart
 * field "file", passes its stream to XMLAbflussmessungImporter, and feeds the parsed devices into
 * a ValidatingDeviceRepository. That repository looks each device up by its number and records the
 * outcome in one ValidationAspect per device kind. The station and the start time get aspects of
 * their own. writeAnswerTo serializes five aspects as one object keyed by each aspect's
 * identifier, each with status, xmlValue and mappedValue.
 */
package luwa.marlin.eel.plugin.http.handler;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import io.undertow.server.HttpServerExchange;
import io.undertow.server.handlers.form.FormData;
import io.undertow.server.handlers.form.FormDataParser;
import io.undertow.server.handlers.form.FormParserFactory;
import io.undertow.util.Headers;
import io.undertow.util.HttpString;
import io.undertow.util.StatusCodes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.domain.repository.RepositoryProvider;
import luwa.marlin.eel.plugin.http.BaseHandler;
import luwa.marlin.eel.plugin.http.ContentType;
import luwa.marlin.eel.plugin.json.serializer.JsonSerializerHelpers;
import luwa.marlin.eel.plugin.xml.GeparsteMessstelle;
import luwa.marlin.eel.plugin.xml.XMLAbflussmessungImporter;
import luwa.marlin.logging.Logger;
import luwa.marlin.qmeasurement.domain.messgerue4te.Messflufcgel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Sonde;
import luwa.marlin.qmeasurement.domain.messgerue4te.Zue4hlgerue4t;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.repository.Messgerue4teRepository;
import luwa.marlin.qmeasurement.domain.repository.MessstellenRepository;

import org.xml.sax.SAXException;

public class ValidateImportXMLHandler extends BaseHandler {
   public ValidateImportXMLHandler(RepositoryProvider repositoryProvider) {
      super(repositoryProvider);
   }

   /**
    * The status reported per aspect; representation() is the string that goes into the JSON.
    */
   private enum ValidationState {
      found("FOUND"),
      notFound("NOT_FOUND"),
      notRequired("NOT_REQUIRED");

      private final String representation;

      ValidationState(String representation) {
         this.representation = representation;
      }

      public String representation() {
         return representation;
      }

      /**
       * A present Optional gives FOUND and an empty one NOT_FOUND, so NOT_REQUIRED survives only
       * on aspects that were never passed to found().
       */
      public static ValidationState determineFrom(Optional<?> optional) {
         return optional.map(r -> found).orElse(notFound);
      }
   }

   /**
    * The outcome of one lookup: identifier becomes the JSON key, xmlValue is the text taken from
    * the file, and mappedValue is the database id it resolved to. It starts as NOT_REQUIRED with
    * both values null, which is what the report shows for a device kind the file does not contain.
    */
   private static class ValidationAspect {
      private final String identifier;
      private ValidationState state;
      private String xmlValue;
      private Long mappedValue;

      public ValidationAspect(String identifier) {
         this.identifier = identifier;
         this.state = ValidationState.notRequired;
         this.xmlValue = null;
         this.mappedValue = null;
      }

      /**
       * Overwrites any earlier result, so repeated calls keep only the last one. The xml value is
       * stored even when the lookup failed, so the report still shows what could not be matched.
       */
      public void found(String xmlValue, Optional<Long> mappedValue) {
         this.state = ValidationState.determineFrom(mappedValue);
         this.xmlValue = xmlValue;
         this.mappedValue = mappedValue.orElse(null);
      }

      public String identifier() {
         return identifier;
      }

      public String xmlValue() {
         return xmlValue;
      }

      public Long mappedValue() {
         return mappedValue;
      }

      public String state() {
         return state.representation();
      }
   }

   /**
    * Holds one aspect per device kind and fills them from repository lookups; the identifiers
    * given in the constructor are the JSON keys in the answer.
    */
   private static class ValidatingDeviceRepository {
      private final Messgerue4teRepository messgeräteRepository;

      private final ValidationAspect messflügel;
      private final ValidationAspect zählgerät;
      private final ValidationAspect bediengerät;
      private final ValidationAspect sonde;

      public ValidatingDeviceRepository(Messgerue4teRepository messgeräteRepository) {
         this.messgeräteRepository = messgeräteRepository;
         this.messflügel = new ValidationAspect("measurementDevice");
         this.zählgerät = new ValidationAspect("countingDevice");
         this.bediengerät = new ValidationAspect("bediengerät");
         this.sonde = new ValidationAspect("sensor");
      }

      /**
       * A map whose typ is "flügel" is looked up as a measuring device plus a counting device, and
       * every other map as a sensor. Each aspect keeps only its latest result, so a file with two
       * flügel entries reports just the second one.
       */
      public void geräteValidieren(List<Map<String, String>> geräte) {
         for (Map<String, String> gerät: geräte) {
            if ("flügel".equals(gerät.get("typ"))) {
               messflügelFürEichnummer(gerät.get("messflügelid"));
               zählgerätFürZählgeräteNummer(gerät.get("zählgerätid"));
            } else
               sondeFürSondenNummer(gerät.get("sondenid"));
         }
      }

      private void messflügelFürEichnummer(String eichnummer) {
         final Optional<Messflufcgel> messflügel = messgeräteRepository.messflügelFürEichnummer(eichnummer);
         // flatMap also turns a device that is found but has no id into NOT_FOUND.
         this.messflügel.found(eichnummer, messflügel.flatMap(Messflufcgel::id));
      }

      private void zählgerätFürZählgeräteNummer(String zählgeräteNummer) {
         final Optional<Zue4hlgerue4t> zählgerät = messgeräteRepository.zählgerätFürZählgeräteNummer(zählgeräteNummer);
         this.zählgerät.found(zählgeräteNummer, zählgerät.flatMap(Zue4hlgerue4t::id));
      }

      private void sondeFürSondenNummer(String sondenNummer) {
         final Optional<Sonde> sonde = messgeräteRepository.sondeFürSondenNummer(sondenNummer);
         this.sonde.found(sondenNummer, sonde.flatMap(Sonde::id));
      }

      public ValidationAspect countingDevice() {
         return zählgerät;
      }

      public ValidationAspect measurementDevice() {
         return messflügel;
      }

      public ValidationAspect sensor() {
         return sonde;
      }
   }

   /**
    * Runs parse, lookup and report in that order; the form parser and then the repository
    * connection are closed when the method returns.
    */
   @Override
   public void handle(HttpServerExchange exchange) throws Exception {
      exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Origin"), "*");
      exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Methods"), "OPTIONS,POST");
      exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, ContentType.JSON);

      Logger.log().info("Validiere gegebene XML-Datei");

      // Preset to 500 so that any exception thrown before the explicit 400 or 200 below leaves the
      // response marked as a server error.
      exchange.setStatusCode(StatusCodes.INTERNAL_SERVER_ERROR);

      final FormParserFactory.Builder builder = FormParserFactory.builder();

      try (Repositories repositories = repositoryProvider().connect()) {
         try (FormDataParser formDataParser = builder.build().createParser(exchange)) {
            final ValidatingDeviceRepository validation = new ValidatingDeviceRepository(repositories.messgeräteRepository());

            Optional<GeparsteMessstelle> result= Optional.empty();
            // createParser returns null when Undertow recognizes no form encoding in the request;
            // that case falls through to the 400 answer.
            if (formDataParser != null) {
               // parseBlocking needs the exchange in blocking mode, and the later write through
               // getOutputStream relies on it too.
               exchange.startBlocking();
               final FormData formData = formDataParser.parseBlocking();

               for (final String fieldName : formData) {
                  for (final FormData.FormValue formValue : formData.get(fieldName)) {
                     // Only a file item under the field name "file" is parsed, and if several are
                     // sent the last one wins. A parse error propagates out of handle with status
                     // 500.
                     if ("file".equals(fieldName) && formValue.isFileItem()) {
                        result = Optional.of(parseXML(formValue.getFileItem()));
                     }
                  }
               }
            }

            // Reached when no form parser existed or no "file" item was sent.
            if (result.isEmpty()) {
               exchange.setStatusCode(StatusCodes.BAD_REQUEST);
               exchange.getResponseSender().send("XML file data is missing or not valid");

               Logger.log().warn("Import not performed, XML missing or not valid.");
               return;
            }

            validation.geräteValidieren(result.get().geräte());

            final ValidationAspect station = new ValidationAspect("station");
            final String gegebeneMessstellenNummer = result.get().messstellenNummer();
            // The station number from the file is what gets looked up, but the aspect shows the
            // file's anzeige() text as its xml value and the stored station number as the mapped
            // value.
            final Optional<Long> gefundeneMessstellenNummer =
               sucheExistierendeMessstellenNummer(gegebeneMessstellenNummer, repositories.messstellenRepository());
            station.found(result.get().anzeige(), gefundeneMessstellenNummer);

            final ValidationAspect starttime = new ValidationAspect("starttime");
            final ZonedDateTime foundStarttime = result.get().zeitpunktMessbeginn();
            // The start time always counts as FOUND. It is formatted day-first in its own zone,
            // and its mapped value is the instant in epoch milliseconds.
            starttime.found(foundStarttime.format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")), Optional.of(foundStarttime.toInstant().toEpochMilli()));

            exchange.setStatusCode(StatusCodes.OK);

            final OutputStream out = exchange.getOutputStream();
            try {
               // Key order in the JSON follows this argument order: station, starttime,
               // measurementDevice, countingDevice, sensor.
               writeAnswerTo(out, station, starttime, validation.measurementDevice(), validation.countingDevice(), validation.sensor());
            }
            catch (IOException e) {
               throw new RuntimeException("Cannot write JSON formatted answer.", e);
            }
         }
      }
   }

   /**
    * Yields the number stored on the found station, not the text from the file. A non-numeric
    * value such as "12a" and an unknown station both give empty, which is reported as NOT_FOUND.
    */
   private static Optional<Long> sucheExistierendeMessstellenNummer(String gegebeneMessstellenNummer, MessstellenRepository messstellenRepository) {
      return tryParseLong(gegebeneMessstellenNummer).flatMap(messstellenNummer ->
         messstellenRepository.messstelle(MessstellenVerweis.inHauptDatenbank(messstellenNummer))
            .map(messstelle -> messstelle.verweis().messstellenNummer()));
   }

   /**
    * Long.valueOf also throws NumberFormatException for null, so a missing number becomes empty;
    * "0042" parses to 42, while " 42" with a leading space is rejected.
    */
   private static Optional<Long> tryParseLong(String s) {
      try {
         return Optional.of(Long.valueOf(s));
      }
      catch (NumberFormatException e) {
         return Optional.empty();
      }
   }

   /**
    * Closing the generator also closes out under Jackson's default settings, which ends the
    * response body.
    */
   private void writeAnswerTo(OutputStream out, ValidationAspect... aspects) throws IOException {
      try (JsonGenerator json = new JsonFactory().createGenerator(out)) {
         json.setPrettyPrinter(new DefaultPrettyPrinter());

         json.writeStartObject();
         for (ValidationAspect each: aspects) writeValidationAspectTo(json, each);
         json.writeEndObject();
      }
   }

   private void writeValidationAspectTo(JsonGenerator json, ValidationAspect aspect) throws IOException {
      json.writeObjectFieldStart(aspect.identifier());
      json.writeStringField("status", aspect.state());
      json.writeStringField("xmlValue", aspect.xmlValue());
      // A null mapped value is handed to the helper as an empty Optional.
      JsonSerializerHelpers.writeNullableNumberField(json, "mappedValue", Optional.ofNullable(aspect.mappedValue()));
      json.writeEndObject();
   }

   /**
    * The upload's stream is closed once the importer returns or throws.
    */
   private GeparsteMessstelle parseXML(FormData.FileItem xmlFile) throws IOException, ParserConfigurationException, SAXException {
      try (InputStream inputStream = xmlFile.getInputStream()) {
         return XMLAbflussmessungImporter.geparsteMessstelle(inputStream);
      }
   }
}
