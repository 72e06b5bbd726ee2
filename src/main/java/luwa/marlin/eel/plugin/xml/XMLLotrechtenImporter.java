/*
 * Turns the vertical elements of an XML measurement document into Lotrechte objects, one or two
 * per element. parse walks the NodeList and hands each element to lotrechteBefüllen. That method
 * finds the element's device map by its DEVICE attribute, and the map's typ entry chooses between
 * the current-meter builder and the probe builder. createLotrechte applies the bank split and then
 * calls the chosen builder through LotrechtenErsteller. Each builder reads the element's
 * attributes, turns its OBSERVATION descendants into point measurements, and resolves device ids
 * through importBasiertesMessgeräte.
 */
package luwa.marlin.eel.plugin.xml;

import static luwa.marlin.qmeasurement.domain.abflussmessung.LotrechteVerwendung.zurBerechnung;
import static tech.units.indriya.quantity.Quantities.getQuantity;
import static tech.units.indriya.unit.Units.METRE;
import static tech.units.indriya.unit.Units.METRE_PER_SECOND;
import static tech.units.indriya.unit.Units.SECOND;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import luwa.marlin.qmeasurement.domain.abflussmessung.Abtriftkorrektur;
import luwa.marlin.qmeasurement.domain.abflussmessung.FlufcgelLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.FlufcgelPunktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.Lotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.SondenLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.SondenPunktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.LotrechtenTyp;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Messrichtung;
import luwa.marlin.qmeasurement.domain.messgerue4te.Messflufcgel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Sonde;
import luwa.marlin.qmeasurement.domain.messgerue4te.Zue4hlgerue4t;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;
import luwa.marlin.qmeasurement.domain.repository.ImportBasiertesMessgerue4teRepository;
import luwa.marlin.qmeasurement.domain.repository.Messgerue4teRepository;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLLotrechtenImporter {
  /**
   * Constant names must equal the typ entry of a device map exactly, because lotrechteBefüllen
   * converts it with valueOf; any other value, or a missing entry, makes valueOf throw.
   */
  enum Typ {
    flügel, sonde
  }

  /**
   * Results keep the order of verticalsNode, with the two parts of a split bank point next to each
   * other, bank part first.
   */
  public static List<? extends Lotrechte<?>> parse(List<Map<String, String>> geräte,
      ImportBasiertesMessgerue4teRepository importBasiertesMessgeräte, Messgerue4teRepository messgeräte,
      NodeList verticalsNode, ZonedDateTime importZeitpunkt) {
    var list = new ArrayList<Lotrechte<?>>();
    for (int index = 0; index < verticalsNode.getLength(); index++) {
      Node vertical = verticalsNode.item(index);
      list.addAll(lotrechteBefüllen(vertical, importZeitpunkt, geräte, importBasiertesMessgeräte, messgeräte));
    }
    return list;
  }

  private static List<Lotrechte<?>> lotrechteBefüllen(Node vertical, ZonedDateTime importZeitpunkt,
      List<Map<String, String>> geräte, ImportBasiertesMessgerue4teRepository importBasiertesMessgeräte,
      Messgerue4teRepository messgeräte) {

    // getElementsByTagName collects every OBSERVATION descendant in document order, and this same
    // list feeds both parts of a split bank point.
    NodeList punktmessungen = ((Element) vertical).getElementsByTagName("OBSERVATION");
    // An unmatched DEVICE yields an empty map, so get("typ") below returns null and valueOf
    // throws.
    var aktuellesGerät = getAktuellesGerät(geräte, vertical);

    // ROUGHNESS is optional and defaults to 0.5; TYPE and DEPTH are required, and a missing one
    // fails in attributWertAbfragen.
    double roughness = vertical.getAttributes().getNamedItem("ROUGHNESS") != null
        ? parseDouble(attributWertAbfragen(vertical, "ROUGHNESS"))
        : 0.5;
    String typ = attributWertAbfragen(vertical, "TYPE");
    double tiefe = parseDouble(attributWertAbfragen(vertical, "DEPTH"));

    // Only the exact value flügel picks the current-meter builder; sonde falls through to the
    // probe builder.
    if (Typ.valueOf(aktuellesGerät.get("typ")) == Typ.flügel) {
      return createLotrechte(importZeitpunkt, vertical, punktmessungen, aktuellesGerät, roughness, typ, tiefe,
          importBasiertesMessgeräte, messgeräte, XMLLotrechtenImporter::createFlügelLotrechte);
    }
    return createLotrechte(importZeitpunkt, vertical, punktmessungen, aktuellesGerät, roughness, typ, tiefe,
        importBasiertesMessgeräte, messgeräte, XMLLotrechtenImporter::createSondenLotrechte);
  }

  private static List<Lotrechte<?>> createLotrechte(ZonedDateTime importZeitpunkt, Node vertical,
      NodeList punktmessungen, Map<String, String> aktuellesGerät, double roughness, String typ, double tiefe,
      ImportBasiertesMessgerue4teRepository importBasiertesMessgeräte, Messgerue4teRepository messgeräte,
      LotrechtenErsteller lotrechtenErsteller) {

    // Ein Uferpunkt mit Tiefe wird in einen Uferpunkt ohne Tiefe und eine Tiefenlotrechte aufgeteilt
    if (typ.contains("BANK") && tiefe != 0.0) {
      // Any TYPE containing BANK counts. For example, TYPE BANK with DEPTH 1,2 becomes a vertical
      // typed BANK with depth 0.0 and one typed DEPTH with depth 1.2; both share NUMBER, distance,
      // water level and observations.
      return List.of(
          lotrechtenErsteller.createFrom(importZeitpunkt, vertical, punktmessungen, aktuellesGerät, roughness, "BANK",
              0.0, importBasiertesMessgeräte, messgeräte),
          lotrechtenErsteller.createFrom(importZeitpunkt, vertical, punktmessungen, aktuellesGerät, roughness, "DEPTH",
              tiefe, importBasiertesMessgeräte, messgeräte));
    }
    // A bank point with depth 0.0, and every other type, passes through as a single vertical.
    return List.of(
        lotrechtenErsteller.createFrom(importZeitpunkt, vertical, punktmessungen, aktuellesGerät, roughness, typ, tiefe,
            importBasiertesMessgeräte, messgeräte));
  }

  /**
   * Shared signature of both builders, so createLotrechte applies the bank split once for both
   * kinds; typ and tiefe come from the caller rather than the element, because a split overrides
   * them.
   */
  private interface LotrechtenErsteller {
    Lotrechte<?> createFrom(ZonedDateTime importZeitpunkt, Node vertical, NodeList punktmessungen,
        Map<String, String> aktuellesGerät, double roughness, String typ, double tiefe,
        ImportBasiertesMessgerue4teRepository importBasiertesMessgeräte, Messgerue4teRepository messgeräte);
  }

  private static SondenLotrechte createSondenLotrechte(ZonedDateTime importZeitpunkt, Node vertical,
      NodeList punktmessungen, Map<String, String> aktuellesGerät, double roughness, String typ, double tiefe,
      ImportBasiertesMessgerue4teRepository importBasiertesMessgeräte, Messgerue4teRepository messgeräte) {
    // NUMBER and METHOD must parse as integers and DISTANCE and WATERLEVEL as decimals. Any
    // ORIENTATION other than exactly SURFACE gives überSohle. The probe is looked up by the device
    // map's sondenid entry, and -1 stands in when no probe or no id is found.
    return new SondenLotrechte(Optional.empty(), Integer.parseInt(attributWertAbfragen(vertical, "NUMBER")),
        LotrechtenTyp.fromXML(typ),
        "SURFACE".equals(attributWertAbfragen(vertical, "ORIENTATION")) ? Messrichtung.unterWasserspiegel
            : Messrichtung.überSohle,
        getQuantity(parseDouble(attributWertAbfragen(vertical, "DISTANCE")), METRE),
        getQuantity(parseDouble(attributWertAbfragen(vertical, "WATERLEVEL")), METRE), getQuantity(tiefe, METRE),
        roughness, zurBerechnung, importZeitpunkt,
        importBasiertesMessgeräte.sondeFürSondenNummer(aktuellesGerät.get("sondenid")).flatMap(Sonde::id).orElse(-1L),
        Optional.empty(), Optional.empty(), sondenMesspunkteInListe(importZeitpunkt, punktmessungen),
        Messart.fromImportDb(Integer.parseInt(attributWertAbfragen(vertical, "METHOD"))),
        Abtriftkorrektur.keine(), Optional.empty());
  }

  private static FlufcgelLotrechte createFlügelLotrechte(ZonedDateTime importZeitpunkt, Node vertical,
      NodeList punktmessungen, Map<String, String> aktuellesGerät, double roughness, String typ, double tiefe,
      ImportBasiertesMessgerue4teRepository importBasiertesMessgeräte, Messgerue4teRepository messgeräte) {
    // The current meter is looked up by calibration number and the counter by its number, both in
    // importBasiertesMessgeräte. A missing device gives the id -1 rather than an error.
    return new FlufcgelLotrechte(Optional.empty(), Integer.parseInt(attributWertAbfragen(vertical, "NUMBER")),
        LotrechtenTyp.fromXML(typ),
        "SURFACE".equals(attributWertAbfragen(vertical, "ORIENTATION")) ? Messrichtung.unterWasserspiegel
            : Messrichtung.überSohle,
        getQuantity(parseDouble(attributWertAbfragen(vertical, "DISTANCE")), METRE),
        getQuantity(parseDouble(attributWertAbfragen(vertical, "WATERLEVEL")), METRE), getQuantity(tiefe, METRE),
        roughness, zurBerechnung, importZeitpunkt,
        importBasiertesMessgeräte.messflügelFürEichnummer(aktuellesGerät.get("messflügelid")).flatMap(Messflufcgel::id)
            .orElse(-1L),
        importBasiertesMessgeräte.zählgerätFürZählgeräteNummer(aktuellesGerät.get("zählgerätid"))
            .flatMap(Zue4hlgerue4t::id).orElse(-1L),
        Optional.empty(), flügelMesspunkteInListe(importZeitpunkt, punktmessungen),
        Messart.fromImportDb(Integer.parseInt(attributWertAbfragen(vertical, "METHOD"))),
        Abtriftkorrektur.keine(), Optional.empty());
  }

  /**
   * Each OBSERVATION needs DEPTH, OBSTIME and VELOCITY. OBSTIME may be fractional and is rounded
   * to whole seconds, so 30,6 and 30,5 both become 31 s.
   */
  private static List<SondenPunktmessung> sondenMesspunkteInListe(ZonedDateTime importZeitpunkt,
      NodeList punktmessungen) {
    var messpunkte = new ArrayList<SondenPunktmessung>();
    for (int punktmessungsID = 0; punktmessungsID < punktmessungen.getLength(); punktmessungsID++) {
      messpunkte.add(new SondenPunktmessung(Optional.empty(),
          getQuantity(parseDouble(punktmessungen.item(punktmessungsID).getAttributes().getNamedItem("DEPTH")
              .getNodeValue()), METRE),
          Optional.of(getQuantity(Math.round(parseDouble(
              punktmessungen.item(punktmessungsID).getAttributes().getNamedItem("OBSTIME").getNodeValue())), SECOND)),
          getQuantity(parseDouble(punktmessungen.item(punktmessungsID).getAttributes().getNamedItem("VELOCITY")
              .getNodeValue()), METRE_PER_SECOND),
          Optional.empty(), importZeitpunkt));
    }
    return messpunkte;
  }

  /**
   * Unlike the probe variant, OBSTIME and REVOLUTIONS go through Integer.parseInt, so a value like
   * 30,5 or 30.0 throws NumberFormatException; only DEPTH accepts decimals here.
   */
  private static List<FlufcgelPunktmessung> flügelMesspunkteInListe(ZonedDateTime importZeitpunkt,
      NodeList punktmessungen) {
    var messpunkte = new ArrayList<FlufcgelPunktmessung>();
    for (int punktmessungsID = 0; punktmessungsID < punktmessungen.getLength(); punktmessungsID++) {
      messpunkte.add(new FlufcgelPunktmessung(Optional.empty(),
          getQuantity(parseDouble(punktmessungen.item(punktmessungsID).getAttributes().getNamedItem("DEPTH")
              .getNodeValue()), METRE),
          getQuantity(Integer
              .parseInt(punktmessungen.item(punktmessungsID).getAttributes().getNamedItem("OBSTIME").getNodeValue()),
              SECOND),
          Integer.parseInt(
              punktmessungen.item(punktmessungsID).getAttributes().getNamedItem("REVOLUTIONS").getNodeValue()),
          Optional.empty(), importZeitpunkt, Optional.empty()));
    }
    return messpunkte;
  }

  /**
   * A linear search that returns the first map whose id equals the DEVICE attribute, so when ids
   * are duplicated the earlier map wins.
   */
  private static Map<String, String> getAktuellesGerät(List<Map<String, String>> geräte, Node vertical) {
    for (Map<String, String> gerät : geräte) {
      if (gerät.get("id").equals(attributWertAbfragen(vertical, "DEVICE"))) {
        return gerät;
      }
    }
    return new HashMap<>();
  }

  /**
   * Throws NullPointerException when the attribute is absent, because getNamedItem then returns
   * null.
   */
  private static String attributWertAbfragen(Node node, String attribute) {
    return node.getAttributes().getNamedItem(attribute).getNodeValue();
  }

  /**
   * Every comma becomes a point before parsing, so 1,25 and 1.25 both give 1.25.
   */
  private static double parseDouble(String number) {
    if (number.contains(",")) {
      return Double.parseDouble(number.replaceAll(",", "."));
    } else {
      return Double.parseDouble(number);
    }
  }
}
