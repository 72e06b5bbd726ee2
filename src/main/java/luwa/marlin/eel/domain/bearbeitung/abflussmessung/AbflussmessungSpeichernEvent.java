/*
 * Saves a discharge measurement from the request JSON and answers with the stored state.
 * IncompleteCalculations does the calculation and storing and returns the id. The measurement and
 * its capture protocol are then read back by that id. The serializer needs both, so the response
 * is written only when both exist. Otherwise the failure is logged and an exception is thrown.
 */
package luwa.marlin.eel.domain.bearbeitung.abflussmessung;

import java.io.OutputStream;
import java.util.Optional;

import luwa.marlin.eel.domain.bearbeitung.event.Event;
import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.domain.rules.IncompleteCalculations;
import luwa.marlin.eel.plugin.json.deserializer.abflussmessung.AbflussmessungSpeichernDatenDeserializer;
import luwa.marlin.eel.plugin.json.serializer.abflussmessung.AbflussmessungSerializer;
import luwa.marlin.logging.Logger;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungSpeichernDaten;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;

public class AbflussmessungSpeichernEvent implements Event {
  @Override
  public void apply(OutputStream out, final Repositories repositories,
                    final String eventJson) {
    final AbflussmessungSpeichernDaten abflussmessungSpeichernDaten = new AbflussmessungSpeichernDatenDeserializer()
      .deserialize(eventJson);
    // The returned id is the only link to what was stored; the request data itself is not echoed
    // back.
    final long abflussmessungsId =
      new IncompleteCalculations().calculateFor(abflussmessungSpeichernDaten, repositories, false);
    final var abflussmessungsRepository = repositories.abflussmessungsRepository();
    final Optional<Abflussmessung> abflussmessung = abflussmessungsRepository.abflussmessung(abflussmessungsId);
    final Optional<Erfassungsprotokoll> erfassungsprotokoll = abflussmessungsRepository
      .erfassungsprotokollFürAbflussmessung(abflussmessungsId);
    if (abflussmessung.isEmpty() || erfassungsprotokoll.isEmpty()) {
      Logger.log().error("Die eben gespeicherte Abflussmessung oder ihr Erfassungsprotokoll sind nicht vorhanden " +
                         "für Abflussmessungs-ID " + abflussmessungsId);
      // These debug lines record which of the two was missing.
      Logger.log().debug("Abflussmessung mit ID " + abflussmessungsId + " vorhanden? " +
                         abflussmessung.isPresent());
      Logger.log().debug("Erfassungsprotokoll für Abflussmessung mit ID " + abflussmessungsId + " vorhanden? " +
                         erfassungsprotokoll.isPresent());
      // apply declares no checked exceptions here, so the failure is reported as a
      // RuntimeException.
      throw new RuntimeException("Die Abflussmessung konnte nicht erfolgreich " + "gespeichert werden.");
    }
    AbflussmessungSerializer.toJSON_ohneSplines(out, abflussmessung.get(), erfassungsprotokoll.get());
  }
}
