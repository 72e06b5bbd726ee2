/*
 * Contract for an editing event that acts on the repositories, driven by its raw JSON text.
 */
package luwa.marlin.eel.domain.bearbeitung.event;

import java.io.OutputStream;

import luwa.marlin.eel.domain.repository.Repositories;

public interface Event {

    void apply(OutputStream out, Repositories repositories, String eventJson) throws Exception;

}
