/*
 * Shifts the bank zero point of one discharge measurement by an offset given in the request JSON.
 * The JSON is read as a Jackson tree. The shift is stored first. The measurement and its capture
 * protocol are then read back, so the response shows the state after the shift.
 */
package luwa.marlin.eel.domain.bearbeitung.abflussmessung;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;

import javax.measure.quantity.Length;

import luwa.marlin.eel.domain.bearbeitung.event.Event;
import luwa.marlin.eel.domain.repository.Repositories;
import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializerHelpers;
import luwa.marlin.eel.plugin.json.serializer.abflussmessung.AbflussmessungSerializer;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;

import tech.units.indriya.ComparableQuantity;
import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public class AbflussmessungVerschiebenEvent implements Event {
  @Override
  public void apply(OutputStream out, final Repositories repositories,
                    final String eventJson) throws Exception {
    final var root = new ObjectMapper().readValue(new ByteArrayInputStream(eventJson.getBytes()), ObjectNode.class);
    final var abflussmessungsNode = root.get("measurement");
    // The id is unwrapped without a fallback, so a request must carry it.
    final long abflussmessungsId = JsonDeserializerHelpers.nullableLong(abflussmessungsNode.get("id")).get();
    // A missing or null offset becomes 0.0, giving a shift of zero metres; the number is always
    // taken as metres.
    final ComparableQuantity<Length> verschiebung =
      Quantities.getQuantity(JsonDeserializerHelpers.nullableDoubleValue(abflussmessungsNode.get("offset")).orElse(0.0), Units.METRE);

    final var abflussmessungSpeichernRepository = repositories.abflussmessungSpeichernRepository();
    final var abflussmessungsRepository = repositories.abflussmessungsRepository();

    abflussmessungSpeichernRepository.verschiebeAbflussmessungsUfernullpunkt(abflussmessungsId, verschiebung);

    // Both reads are unwrapped with get() and no check, so a missing measurement or protocol
    // throws NoSuchElementException.
    final Abflussmessung abflussmessung = abflussmessungsRepository.abflussmessung(abflussmessungsId).get();
    final Erfassungsprotokoll erfassungsprotokoll = abflussmessungsRepository
      .erfassungsprotokollFürAbflussmessung(abflussmessungsId).get();

    AbflussmessungSerializer.toJSON_ohneSplines(out, abflussmessung, erfassungsprotokoll);
  }
}
