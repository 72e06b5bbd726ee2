/*
 * Turns the JSON request for copying a discharge measurement into an AbflussmessungKopierenDaten
 * holding the measurement id, a station reference in the local database and the start and end
 * instants. Both times arrive as epoch milliseconds and are placed in TimeZone.timeZoneMEZ, the
 * same conversion ErfassungsprotokollDeserializer applies to a protocol header.
 */
package luwa.marlin.eel.plugin.json.deserializer.abflussmessung;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.ZonedDateTime;

import luwa.marlin.eel.domain.bearbeitung.abflussmessung.AbflussmessungKopierenDaten;
import luwa.marlin.eel.plugin.json.deserializer.JsonDeserializer;
import luwa.marlin.qmeasurement.domain.abflussmessung.TimeZone;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;

public class AbflussmessungKopierenDatenDeserializer implements JsonDeserializer<AbflussmessungKopierenDaten> {
    public AbflussmessungKopierenDaten deserialize(final ObjectNode jsonNode) {
        // longValue() yields a number only for a JSON numeric node; a quoted id such as "12" gives
        // 0 here, unlike the station fields below that use asLong().
        final var messungId = jsonNode.get("measurementId").longValue();
        // "station" must be a JSON object holding both "id" and "namespaceId", since the cast and
        // the get calls below rely on it.
        final var stationNode = (ObjectNode)jsonNode.get("station");
        final var stationsnummer = stationNode.get("id").asLong();
        final var namespace = stationNode.get("namespaceId").asLong();
        // The namespace selects the local database and the station number is looked up inside it,
        // so both values are needed to build the reference.
        final var verweis = MessstellenVerweis.inLokalerDatenbank(namespace).fürMessstellenNummer(stationsnummer);
        // The epoch value is an absolute instant, so the zone only sets how it is shown, not which
        // moment it is.
        final var begin = ZonedDateTime.ofInstant(Instant.ofEpochMilli(jsonNode.get("measurementStart").longValue()), TimeZone.timeZoneMEZ);
        final var ende = ZonedDateTime.ofInstant(Instant.ofEpochMilli(jsonNode.get("measurementEnd").longValue()), TimeZone.timeZoneMEZ);

        return new AbflussmessungKopierenDaten(messungId, verweis, begin, ende);
    }
}
