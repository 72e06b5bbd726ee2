/*
 * Repository contract for storing and removing local databases and the stations inside them; every
 * method may throw any Exception.
 */
package luwa.marlin.eel.domain.bearbeitung.messstelle;

import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;

public interface MessstelleSpeichernRepository {

	/**
	 * Returns the id of the stored local database, which LokaleDatenbankSpeichernEvent uses to
	 * reload it.
	 */
	long speichereLokaleDatenbank(LokaleDatenbankSpeichernDaten daten) throws Exception;
	void löscheLokaleDatenbank(long lokaleDatenbankID) throws Exception;
	
	MessstellenVerweis speichereNichtPegelMessstelle(NichtPegelMessstelleSpeichernDaten daten) throws Exception;
	void löscheNichtPegelMessstelle(MessstellenVerweis verweis) throws Exception;
}
