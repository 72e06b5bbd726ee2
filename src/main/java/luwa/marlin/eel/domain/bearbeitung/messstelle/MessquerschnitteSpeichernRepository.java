/*
 * Contract for saving a whole set of Messquerschnitt entries for one station reference.
 */
package luwa.marlin.eel.domain.bearbeitung.messstelle;

public interface MessquerschnitteSpeichernRepository {

	void speichereMessquerschnitte(MessquerschnitteSpeichernDaten daten);
}
