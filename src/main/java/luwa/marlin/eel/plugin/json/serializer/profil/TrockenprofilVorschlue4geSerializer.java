/*
 * Writes a dry-profile suggestion as a two-field JSON object: its id and a display text.
 */
package luwa.marlin.eel.plugin.json.serializer.profil;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.time.format.DateTimeFormatter;

import luwa.marlin.eel.plugin.json.serializer.JsonSerializer;
import luwa.marlin.qmeasurement.domain.profil.TrockenprofilVorschlag;

public class TrockenprofilVorschlue4geSerializer implements JsonSerializer<TrockenprofilVorschlag> {

    @Override
    public void write(JsonGenerator json, TrockenprofilVorschlag trockenprofilVorschlag) throws IOException {
        json.writeStartObject();
        json.writeStringField("trockenprofilId", trockenprofilVorschlag.trockenprofilId());
        // The description and the recording date are joined by " - ", with the date formatted as
        // dd.MM.yyyy. aufnahmedatum must supply day, month and year fields, or format throws a
        // DateTimeException.
        json.writeStringField("beschreibung", trockenprofilVorschlag.beschreibung() + " - " +
                DateTimeFormatter.ofPattern("dd.MM.yyyy").format(trockenprofilVorschlag.aufnahmedatum()));
        json.writeEndObject();
    }


}
