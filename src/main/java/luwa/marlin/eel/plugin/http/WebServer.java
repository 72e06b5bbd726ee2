/*
 * Starts an Undertow HTTP server that routes requests for measurements, protocols, devices,
 * stations, profiles and enums to handlers sharing one SQL repository provider. That provider is
 * built from the pegeldaten data source. Most handlers are wrapped so their responses can be
 * gzip-compressed, and the POST endpoints get OPTIONS routes that answer cross-origin preflight
 * requests. startFor builds the routes, starts the listener and logs the address it listens on.
 */
package luwa.marlin.eel.plugin.http;

import static io.undertow.Handlers.routing;
import static io.undertow.util.Methods.GET;
import static io.undertow.util.Methods.OPTIONS;
import static io.undertow.util.Methods.POST;
import static java.lang.String.format;

import io.undertow.Undertow;
import io.undertow.predicate.Predicates;
import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.server.handlers.encoding.ContentEncodingRepository;
import io.undertow.server.handlers.encoding.EncodingHandler;
import io.undertow.server.handlers.encoding.GzipEncodingProvider;
import io.undertow.util.HttpString;

import java.sql.SQLException;

import luwa.marlin.configuration.ConfiguredNetwork;
import luwa.marlin.eel.DataSources;
import luwa.marlin.eel.plugin.http.handler.AbflussmessungHandler;
import luwa.marlin.eel.plugin.http.handler.AbflussmessungenHandler;
import luwa.marlin.eel.plugin.http.handler.ErfassungsprotokollHandler;
import luwa.marlin.eel.plugin.http.handler.EventsHandler;
import luwa.marlin.eel.plugin.http.handler.HealthHandler;
import luwa.marlin.eel.plugin.http.handler.LokaleDatenbankenHandler;
import luwa.marlin.eel.plugin.http.handler.Messgerue4teExportHandler;
import luwa.marlin.eel.plugin.http.handler.Messgerue4teHandler;
import luwa.marlin.eel.plugin.http.handler.MessquerschnitteHandler;
import luwa.marlin.eel.plugin.http.handler.MessstelleHandler;
import luwa.marlin.eel.plugin.http.handler.MessstellenHandler;
import luwa.marlin.eel.plugin.http.handler.SchlufcssellistenHandler;
import luwa.marlin.eel.plugin.http.handler.TrockenprofilHandler;
import luwa.marlin.eel.plugin.http.handler.TrockenprofilVerschiebungHandler;
import luwa.marlin.eel.plugin.http.handler.TrockenprofileHandler;
import luwa.marlin.eel.plugin.http.handler.ValidateImportXMLHandler;
import luwa.marlin.eel.plugin.http.handler.ValidateStartTimeHandler;
import luwa.marlin.eel.plugin.http.handler.VerwendeteEichgleichungenHandler;
import luwa.marlin.eel.plugin.http.handler.XMLImportHandler;
import luwa.marlin.eel.plugin.repository.sql.SQLRepositoryProvider;
import luwa.marlin.logging.Logger;
import luwa.marlin.web.beispielseite.EinstiegsseiteHandler;

/**
* Startup point for a pseudo-webservice to:
*
* <ul> <li>view, list, and query for {@link Abflussmessung}s <li>view, list, and query for
* {@link Erfassungsprotokoll}s for a certain {@link Abflussmessung} or for
* {@linkplain Schluesselliste enums} in real usage
*
*/
public class WebServer {

  /**
   * Any SQLException from data source or repository setup propagates before the server is built,
   * so in that case no port is bound.
   */
  public void startFor(ConfiguredNetwork network) throws SQLException {
    var dataSources = new DataSources();
    // One repository provider is shared by all handlers, so every route reads from the same data
    // source.
    var repositoryProvider = new SQLRepositoryProvider(dataSources.pegeldatenDataSource());
    // Routes match on HTTP method and exact path; the root page, the start-time validation and the
    // health check are registered without the gzip wrapper.
    var routes = routing().add(GET,"/", new EinstiegsseiteHandler(Beispiele.Seite))
        .add(GET, "/measurement", zippingHandler(new AbflussmessungHandler(repositoryProvider)))
        .add(GET, "/measurements", zippingHandler(new AbflussmessungenHandler(repositoryProvider)))
        .add(GET, "/protocol", zippingHandler(new ErfassungsprotokollHandler(repositoryProvider)))
        .add(GET, "/devices", zippingHandler(new Messgerue4teHandler(repositoryProvider)))
        .add(GET, "/devices_export", zippingHandler(new Messgerue4teExportHandler(repositoryProvider)))
        .add(GET, "/station", zippingHandler(new MessstelleHandler(repositoryProvider)))
        .add(GET, "/stations", zippingHandler(new MessstellenHandler(repositoryProvider)))
        .add(GET, "/station_namespaces", zippingHandler(new LokaleDatenbankenHandler(repositoryProvider)))
        .add(GET, "/profiles", zippingHandler(new TrockenprofileHandler(repositoryProvider)))
        .add(GET, "/profile", zippingHandler(new TrockenprofilHandler(repositoryProvider)))
        .add(GET, "/measurement_places", zippingHandler(new MessquerschnitteHandler(repositoryProvider)))
        .add(GET, "/enums", zippingHandler(new SchlufcssellistenHandler(repositoryProvider)))
        .add(GET, "/auto_offset", zippingHandler(new TrockenprofilVerschiebungHandler(repositoryProvider)))
        .add(GET, "/used_calibration_equations", zippingHandler(new VerwendeteEichgleichungenHandler(repositoryProvider)))
        .add(POST, "/events", zippingHandler(new EventsHandler(repositoryProvider)))
        .add(POST, "/validate_import_xml", zippingHandler(new ValidateImportXMLHandler(repositoryProvider)))
        .add(POST, "/import_xml", zippingHandler(new XMLImportHandler(repositoryProvider)))
        .add(OPTIONS, "/events", WebServer::postEndpointAccessControlOptions)
        .add(OPTIONS, "/importXML", WebServer::postEndpointAccessControlOptions)
        .add(OPTIONS, "/validate_import_xml", WebServer::postEndpointAccessControlOptions)
        .add(GET, "/validate_start_time", new ValidateStartTimeHandler(repositoryProvider))
        .add(OPTIONS, "/import_xml", WebServer::postEndpointAccessControlOptions)
        .add(GET, "/health", new HealthHandler(repositoryProvider));
    // A single plain HTTP listener is bound to the configured port and host, with the routing
    // handler as its root.
    Undertow server = Undertow.builder()
        .addHttpListener(network.port(), network.host())
        .setHandler(routes)
        .build();
    // Binding happens here, so a port already in use fails at this call rather than at build time.
    server.start();
    Logger.log().info(format("Server started and listening on http://%s:%d.\n", network.host(), network.port()));
  }

  /**
   * Answers a CORS preflight by allowing any origin to POST with a content-type header. Only
   * headers are set, so the exchange ends with an empty response when the handler returns.
   */
  private static void postEndpointAccessControlOptions(HttpServerExchange exchange) {
    exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Origin"), "*");
    exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Headers"), "content-type");
    exchange.getResponseHeaders().put(new HttpString("Access-Control-Allow-Methods"), "OPTIONS,POST");
  }


  /**
   * Adds gzip content encoding, chosen only when the client's Accept-Encoding allows it, with 50
   * as the encoding priority. It is further limited by the max-content-size(5) predicate, which
   * Undertow checks against the response size of 5 bytes.
   */
  private HttpHandler zippingHandler(HttpHandler handler) {
    // A new encoding repository is created for each wrapped handler, so each route carries its own
    // gzip setup.
    return new EncodingHandler(new ContentEncodingRepository().addEncodingHandler("gzip", new GzipEncodingProvider(), 50, Predicates.parse("max-content-size(5)"))).setNext(handler);
  }
}
