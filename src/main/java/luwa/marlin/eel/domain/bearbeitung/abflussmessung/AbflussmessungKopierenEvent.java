/*
 * Copies a discharge measurement, with its capture protocol if one exists, to a target station and
 * new measuring times. Both the source measurement and the target station are checked before
 * anything is written. The copy is stored first, because its new id is needed for the protocol
 * copy and for the calculation. Results are then recalculated for the copy. If that yields
 * nothing, the source's stored results are copied instead. Finally the stored copy is read back
 * and written as JSON.
 */
package luwa.marlin.eel.domain.bearbeitung.abflussmessung;

import java.io.OutputStream;
import java.util.NoSuchElementException;
import java.util.Optional;

import luwa.marlin.eel.domain.bearbeitung.event.Event;
import luwa.marlin.eel.domain.berechnung.berechner.PersistierendeBerechnung;
import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.plugin.json.deserializer.abflussmessung.AbflussmessungKopierenDatenDeserializer;
import luwa.marlin.eel.plugin.json.serializer.abflussmessung.AbflussmessungSerializer;
import luwa.marlin.logging.Logger;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.protokoll.Messquerschnitt;

public class AbflussmessungKopierenEvent implements Event {
  @Override
  public void apply(OutputStream out, final Repositories repositories,
                    final String eventJson) throws Exception {
    final var kopieranfrage = new AbflussmessungKopierenDatenDeserializer()
      .deserialize(eventJson);

    Logger.log().info("Kopiere Abflussmessung " + kopieranfrage.abflussmessungsId() +
                      " nach Messstelle " + kopieranfrage.messstellenVerweis() +
                      " (Datum/Uhrzeit (MEZ) bei Messbeginn: " + kopieranfrage.zeitpunktMessbeginn() +
                      ", bei Messende: " + kopieranfrage.zeitpunktMessende() + ")");

    final var abflussmessungsRepository = repositories.abflussmessungsRepository();
    final var abflussmessungSpeichernRepository = repositories.abflussmessungSpeichernRepository();
    final var messstellenRepository = repositories.messstellenRepository();

    // A missing source throws here, before anything is saved.
    final var zuKopierendeAbflussmessung = abflussmessungsRepository.abflussmessung(kopieranfrage.abflussmessungsId())
      .orElseThrow(() -> new NoSuchElementException("Abflussmessung " + kopieranfrage.abflussmessungsId() + " nicht gefunden"));
    final var zuKopierendesErfassungsprotokoll = abflussmessungsRepository
      .erfassungsprotokollFürAbflussmessung(kopieranfrage.abflussmessungsId());
    // The station is only checked for existence; its value is not used further.
    messstellenRepository.messstelle(kopieranfrage.messstellenVerweis())
      .orElseThrow(() -> new NoSuchElementException("Messstelle " + kopieranfrage.messstellenVerweis() + " nicht gefunden"));
    final Abflussmessung kopierteAbflussmessung = zuKopierendeAbflussmessung.kopieMit(
      kopieranfrage.messstellenVerweis(), kopieranfrage.zeitpunktMessbeginn());
    // The id returned here identifies the copy in every later step.
    final var abflussmessungsIdDerKopie = abflussmessungSpeichernRepository
      .speichereAbflussmessung(kopierteAbflussmessung);

    if (zuKopierendesErfassungsprotokoll.isPresent()) {
      // Der Messquerschnitt wird nur bei Kopien innerhalb derselben Messstelle übernommen
      final Optional<Messquerschnitt> messquerschnitt =
        kopieranfrage.messstellenVerweis().messstellenNummer() == zuKopierendeAbflussmessung.messstellenVerweis().messstellenNummer() ?
          zuKopierendesErfassungsprotokoll.get().messstelle().messquerschnitt() :
          Optional.empty();
      final var kopiertesErfassungsprotokoll = zuKopierendesErfassungsprotokoll.get().kopieMit(
        abflussmessungsIdDerKopie, kopieranfrage.messstellenVerweis(),
        kopieranfrage.zeitpunktMessbeginn(), kopieranfrage.zeitpunktMessende(), messquerschnitt);

      abflussmessungSpeichernRepository.speichereErfassungsprotokoll(kopiertesErfassungsprotokoll);
    }

    // An empty result means the copy could not be calculated, which triggers the fallback below.
    Optional<Abflussmessung> berechneteAbflussmessung =
      new PersistierendeBerechnung().berechneErgebnisse(abflussmessungsIdDerKopie, repositories, false);

    if (berechneteAbflussmessung.isEmpty()) {
      Logger.log().warn("Abflussmessung konnte nicht berechnet werden -> Ergebnisse werden kopiert.");
      // The source's results are stored unchanged under the copy's id.
      final var zuKopierendeErgebnisse = zuKopierendeAbflussmessung.ergebnisse();
      if (zuKopierendeErgebnisse.isPresent()) {
        repositories.ergebnisseSpeichernRepository()
          .speichereAbflussmessungsErgebnisse(abflussmessungsIdDerKopie, zuKopierendeErgebnisse.get());
      } else {
        Logger.log().warn("Keine Ergebnisse vorhanden.");
      }
    }

    // Reading the copy back makes the response include whatever results were computed or copied
    // above.
    final var gespeicherteKopie = abflussmessungsRepository.abflussmessung(abflussmessungsIdDerKopie)
      .orElseThrow(() -> new NoSuchElementException("Abflussmessung wurde nicht gespeichert"));
    // Without a capture protocol the copy is written without a measurement direction.
    AbflussmessungSerializer.toJSON_ohneSplines(out, gespeicherteKopie, zuKopierendesErfassungsprotokoll.orElse(null));
  }
}
