package luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten;

import java.util.List;

import luwa.marlin.qmeasurement.domain.NamedEnumValue;

/**
 * Prüfstatus einer Abflussmessung (Tabelle sl_am_pruefstatus). Die Konstanten entsprechen den
 * Zeilen der Tabelle mit derselben id.
 */
public class Prufcfstatus extends NamedEnumValue {

  public static final Prufcfstatus ungeprüft = new Prufcfstatus(1, "ungeprüft");

  public static final Prufcfstatus geprüft = new Prufcfstatus(2, "geprüft");

  public static final Prufcfstatus unvollständigeEingabe = new Prufcfstatus(3, "unvollständige Eingabe");

  private static final List<Prufcfstatus> konstanten = List.of(ungeprüft, geprüft, unvollständigeEingabe);

  public Prufcfstatus(int id, String name) {
    super(id, name);
  }

  /**
   * Liefert die Konstante mit dieser id (damit == mit den Konstanten gilt), sonst einen neuen Wert.
   */
  public static Prufcfstatus fromId(int id, String name) {
    // For ids 1 to 3 the name argument is ignored. Any other id gives a new instance on each call,
    // so those values have to be compared by id, not with ==.
    return konstanten.stream().filter(it -> it.id() == id).findFirst().orElseGet(() -> new Prufcfstatus(id, name));
  }
}
