/*
 * Deletes the discharge measurement named in the request through the save repository. Nothing is
 * written to the output stream, so the response body stays empty.
 */
package luwa.marlin.eel.domain.bearbeitung.abflussmessung;

import java.io.OutputStream;

import luwa.marlin.eel.domain.bearbeitung.event.Event;
import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.plugin.json.deserializer.abflussmessung.AbflussmessungLuf6schenDatenDeserializer;
import luwa.marlin.logging.Logger;

public class AbflussmessungLuf6schenEvent implements Event {
  @Override
  public void apply(OutputStream out, final Repositories repositories,
                    final String eventJson) throws Exception {
    final var löschanfrage = new AbflussmessungLuf6schenDatenDeserializer().deserialize(eventJson);

    Logger.log().info("Lösche Abflussmessung " + löschanfrage.abflussmessungsId());
    final var abflussmessungSpeichernRepository = repositories.abflussmessungSpeichernRepository();

    // An unknown id is passed straight to the repository; no existence check happens here.
    abflussmessungSpeichernRepository.löscheAbflussmessung(löschanfrage.abflussmessungsId());
  }
}
