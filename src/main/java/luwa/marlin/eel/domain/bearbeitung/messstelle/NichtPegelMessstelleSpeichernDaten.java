/*
 * Holds the values used to store a station in a local database: name, standort, gewässer,
 * betreiber, einzugsgebietgröße as an area Quantity, the local database id and an optional
 * existing reference. The constructor rejects any combination that would place the station in the
 * main database. Every instance handed to speichereNichtPegelMessstelle therefore satisfies that
 * rule.
 */
package luwa.marlin.eel.domain.bearbeitung.messstelle;

import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Area;

import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;

public class NichtPegelMessstelleSpeichernDaten {
	private final Optional<MessstellenVerweis> messstellenVerweis;
	private final long lokaleDatenbankID;
	private final String name;
	private final String standort;
	private final String gewässer;
	private final String betreiber;
	private final Quantity<Area> einzugsgebietgröße;
	
	public NichtPegelMessstelleSpeichernDaten(
		Optional<MessstellenVerweis> messstellenVerweis,
		long lokaleDatenbankID,
		String name,
		String standort,
		String gewässer,
		String betreiber,
		Quantity<Area> einzugsgebietgröße
    ) {
		// An empty Optional skips this check, while a present reference must not report
		// inHauptDatenbank. The Optional itself must not be null, since isPresent is called on it.
		if(messstellenVerweis.isPresent() && messstellenVerweis.get().inHauptDatenbank()) {
			throw new IllegalArgumentException("Nicht-Pegel-Messstelle darf nicht in der Hauptdatenbank sein");
		}
		// Example: lokaleDatenbankID 0 throws with the same message as the check above, while 4
		// passes. The id is not compared with the one inside a present reference.
		if(lokaleDatenbankID == 0) {
			throw new IllegalArgumentException("Nicht-Pegel-Messstelle darf nicht in der Hauptdatenbank sein");
		}
		this.messstellenVerweis = messstellenVerweis;
		this.lokaleDatenbankID = lokaleDatenbankID;
		this.name = name;
		this.standort = standort;
		this.gewässer = gewässer;
		this.betreiber = betreiber;
		this.einzugsgebietgröße = einzugsgebietgröße;
	}
	
	public Optional<MessstellenVerweis> messstellenVerweis() {
		return messstellenVerweis;
	}
	
	public long lokaleDatenbankID() {
		return lokaleDatenbankID;
	}
	
	public String name() {
		return name;
	}
	
	public String standort() {
		return standort;
	}
	
	public String gewässer() {
		return gewässer;
	}
	
	public String betreiber() {
		return betreiber;
	}
	
	public Quantity<Area> einzugsgebietgröße() {
		return einzugsgebietgröße;
	}
}
