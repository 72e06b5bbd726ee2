/*
 * Capture protocol of one discharge measurement: header, team, place section, optional device ids,
 * measurement type, optional duration per point measurement and further details. Fields never
 * change after construction. kopieMit returns a new protocol for another measurement, station and
 * time span, keeping the devices and settings. Messstelle here is the section type from
 * protokoll.abschnitte, not messstelle.Messstelle.
 */
package luwa.marlin.qmeasurement.domain.protokoll;

import java.time.ZonedDateTime;
import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Time;

import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Messstelle;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.WeitereAngaben;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.MessrichtungVonUfer;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Wassertiefe;

/**
 * Capture protocol of one discharge measurement. Header and place section are handed out as held,
 * so changes made to them in place show in the protocol.
 */
public class Erfassungsprotokoll {

  /**
   * May be empty on a protocol built directly; kopieMit always sets it.
   */
  private final Optional<Long> abflussmessungsId;

  private final Kopfinformationen kopfinformationen;

  private final String messtrupp;

  private final Messstelle messstelle;

  /**
   * Each device is referenced only by an optional id; the device objects themselves are not held
   * here.
   */
  private final Optional<Long> messflügelId;

  private final Optional<Long> zählgerätId;

  private final Optional<Long> sondenId;

  private final Optional<Long> bediengerätId;

  private final Messart messart;

  /**
   * Same Quantity<Time> type as the duration Eichgleichung.fließgeschwindigkeit takes; any time
   * unit is allowed.
   */
  private final Optional<Quantity<Time>> messdauerProPunktmessung;

  /**
   * kopieMit passes this on without copying it, so the copy and the source hold the same instance.
   */
  private final WeitereAngaben weitereAngaben;

  private final MessrichtungVonUfer messrichtungVonUfer;

  private final Wassertiefe wassertiefe;

  /**
   * Takes thirteen arguments. abflussmessungsId and the four device ids all share the type
   * Optional<Long>, so callers must keep their order.
   */
  public Erfassungsprotokoll(Optional<Long> abflussmessungsId, Kopfinformationen kopfinformationen,
      String messtrupp, Messstelle messstelle, Optional<Long> messflügelId, Optional<Long> zählgerätId,
      Optional<Long> sondenId, Optional<Long> bediengerätId, Messart messart,
      Optional<Quantity<Time>> messdauerProPunktmessung, WeitereAngaben weitereAngaben,
      MessrichtungVonUfer messrichtungVonUfer, Wassertiefe wassertiefe) {
    this.abflussmessungsId = abflussmessungsId;
    this.kopfinformationen = kopfinformationen;
    this.messtrupp = messtrupp;
    this.messstelle = messstelle;
    this.messflügelId = messflügelId;
    this.zählgerätId = zählgerätId;
    this.sondenId = sondenId;
    this.bediengerätId = bediengerätId;
    this.messart = messart;
    this.messdauerProPunktmessung = messdauerProPunktmessung;
    this.weitereAngaben = weitereAngaben;
    this.messrichtungVonUfer = messrichtungVonUfer;
    this.wassertiefe = wassertiefe;
  }

  public Optional<Long> abflussmessungsId() {
    return abflussmessungsId;
  }

  public Kopfinformationen kopfinformationen() {
    return kopfinformationen;
  }

  public String messtrupp() {
    return messtrupp;
  }

  public Messstelle messstelle() {
    return messstelle;
  }

  public Optional<Long> messflügelId() {
    return messflügelId;
  }

  public Optional<Long> zählgerätId() {
    return zählgerätId;
  }

  public Optional<Long> sondenId() {
    return sondenId;
  }

  public Optional<Long> bediengerätId() {
    return bediengerätId;
  }

  public Messart messart() {
    return messart;
  }

  public Optional<Quantity<Time>> messdauerProPunktmessung() {
    return messdauerProPunktmessung;
  }

  public WeitereAngaben weitereAngaben() {
    return weitereAngaben;
  }

  public MessrichtungVonUfer messrichtungVonUfer() {
    return messrichtungVonUfer;
  }

  public Wassertiefe wassertiefe() {
    return wassertiefe;
  }

  /**
   * Copy for another measurement, station and time span, with new header and place sections.
   */
  public Erfassungsprotokoll kopieMit(long abflussmessungsId, MessstellenVerweis messstellenVerweis,
      ZonedDateTime zeitpunktMessbeginn, ZonedDateTime zeitpunktMessende, Optional<Messquerschnitt> messquerschnitt) {
    // The header keeps the old dienststelle with the new start and end. The place section takes
    // the new reference and cross-section but keeps beschreibungAndereStelle. All other fields,
    // including messtrupp and the device ids, pass over as the same objects. Example: a copy for
    // measurement 12 at station 4711 of local database 3 gets Optional.of(12) and a place section
    // holding that reference.
    return new Erfassungsprotokoll(Optional.of(abflussmessungsId),
        new Kopfinformationen(kopfinformationen.dienststelle(), zeitpunktMessbeginn, zeitpunktMessende), messtrupp,
        new Messstelle(messstellenVerweis, messquerschnitt, messstelle.beschreibungAndereStelle()),
        messflügelId, zählgerätId, sondenId, bediengerätId, messart, messdauerProPunktmessung, weitereAngaben,
        messrichtungVonUfer, wassertiefe);
  }
}
