/*
 * Reads a discharge-measurement XML document with the DOM parser, with external entities and
 * external DTDs switched off, and maps it either to a parsed station summary or to the full save
 * data. Both entry points take the start time from the TSTAMP attribute of the first
 * BIBERMEASUREMENT element and build one string map per DEVICE element. parse hands the
 * measurement element to XMLErfassungsprotokollImporter and the device maps plus VERTICAL elements
 * to XMLLotrechtenImporter, reads bridge angle and remark itself and fills the remaining fields
 * with fixed values. A missing required element or attribute surfaces as a NullPointerException.
 */
package luwa.marlin.eel.plugin.xml;

import java.io.IOException;
import java.io.InputStream;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.quantity.Angle;
import javax.measure.quantity.Length;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungSpeichernDaten;
import luwa.marlin.qmeasurement.domain.abflussmessung.Lotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.TimeZone;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;
import luwa.marlin.qmeasurement.domain.repository.ImportBasiertesMessgerue4teRepository;
import luwa.marlin.qmeasurement.domain.repository.Messgerue4teRepository;
import luwa.marlin.qmeasurement.domain.units.Units;
import luwa.marlin.qmeasurement.technical.time.Clock;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import tech.units.indriya.quantity.Quantities;

public class XMLAbflussmessungImporter {
    private XMLAbflussmessungImporter() {}

    /**
     * Each entry point parses its own stream and parsing reads it, so calling both for one file
     * needs two streams.
     */
    public static GeparsteMessstelle geparsteMessstelle(InputStream in) throws
            ParserConfigurationException,
            SAXException,
            IOException {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Keine externen Entitäten oder DTDs nachladen
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document d = documentBuilder.parse(in);
            // Only the first STATION element counts, and NUMBER, NAME and RIVER are likewise its
            // first such descendants; their text content is taken unchanged, surrounding
            // whitespace included.
            Element station = ((Element)d.getElementsByTagName("STATION").item(0));
            // DEVICE elements are collected from the whole document, not only below STATION.
            List<Map<String, String>> geräte = erstelleGeräteListe(d.getElementsByTagName("DEVICE"));
            return new GeparsteMessstelle(
                    station.getElementsByTagName("NUMBER").item(0).getTextContent(),
                    station.getElementsByTagName("NAME").item(0).getTextContent(),
                    station.getElementsByTagName("RIVER").item(0).getTextContent(),
                    getStartTime(d),
                    geräte
            );
        }


    public static AbflussmessungSpeichernDaten parse(
            InputStream in,
            ImportBasiertesMessgerue4teRepository importBasierteMessgeräte,
            Messgerue4teRepository messgeräte
    ) throws
            ParserConfigurationException,
            SAXException,
            IOException {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Keine externen Entitäten oder DTDs nachladen
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document d = documentBuilder.parse(in);
        // messungsInformationen is looked up anew for each field, and all three calls return the
        // same first BIBERMEASUREMENT element. The import time handed to the verticals is the
        // moment of parsing from Clock.now(), not a value from the file.
        return new AbflussmessungSpeichernDaten(
                erfassungsprotokollAuslesen(
                        messungsInformationen(d),
                        getStartTime(d)
                ),
                lotrechteAuslesen(
                        d.getElementsByTagName("DEVICE"),
                        d.getElementsByTagName("VERTICAL"),
                        importBasierteMessgeräte,
                        messgeräte,
                        Clock.now()
                ),
                brückenkorrekturwinkelAuslesen(
                        messungsInformationen(d)
                ),
                angabeInklusiveResttiefeAuslesen(),
                vertikalVerdichtenAuslesen(),
                horizontalVerdichtenAuslesen(),
                bemerkungAuslesen(messungsInformationen(d)),
                direktEingegebeneErgebnisseAuslesen()
        );
    }

    private static Erfassungsprotokoll erfassungsprotokollAuslesen(Node messungsInformationen, ZonedDateTime startZeitpunk) {
        return
                XMLErfassungsprotokollImporter.parse(
                        messungsInformationen,
                        startZeitpunk
                );
    }

    /**
     * The device maps are rebuilt here, so the verticals see the same id, typ and number entries
     * that geparsteMessstelle produces.
     */
    private static List<? extends Lotrechte<?>> lotrechteAuslesen(NodeList deviceNodeList, NodeList verticalsNode, ImportBasiertesMessgerue4teRepository importBasiertesMessgeräte, Messgerue4teRepository messgeräte, ZonedDateTime importZeitpunkt) {
        return XMLLotrechtenImporter.parse(erstelleGeräteListe(deviceNodeList), importBasiertesMessgeräte, messgeräte, verticalsNode, importZeitpunkt);
    }

    private static Quantity<Angle> brückenkorrekturwinkelAuslesen(Node messungsInformationen) {
        // The angle is read in degrees, and a decimal comma such as "1,5" yields 1.5°.
        return Quantities.getQuantity(parseDouble(attributWertAbfragen(
                messungsInformationen,
                "BRIDGECORRECTION"
        )), Units.DEGREE_ANGLE);
    }

    private static boolean angabeInklusiveResttiefeAuslesen() {
        return false;
    }

    private static Optional<Quantity<Length>> vertikalVerdichtenAuslesen() {
        return Optional.empty();
    }

    private static Optional<Quantity<Length>> horizontalVerdichtenAuslesen() {
        return Optional.empty();
    }

    /**
     * The remark is returned as written, and a missing REMARK attribute throws
     * NullPointerException instead of giving an empty remark.
     */
    private static String bemerkungAuslesen(Node messungsInformationen) {
        return attributWertAbfragen(
                messungsInformationen,
                "REMARK"
        );
    }

    private static Optional<AbflussmessungSpeichernDaten.Ergebnisse> direktEingegebeneErgebnisseAuslesen() {
        return Optional.empty();
    }

    /**
     * A DEVICE with a CMETER descendant becomes a flügel, otherwise a sonde. A flügel reads NUMBER
     * from CMETER and from the first COUNTER below it, a sonde from the first SENSOR, and the ids
     * of the other type are "". For example CMETER NUMBER="7" with COUNTER NUMBER="3" gives
     * messflügelid 7, zählgerätid 3, sondenid "". A flügel without COUNTER or a sonde without
     * SENSOR throws NullPointerException.
     */
    private static List<Map<String, String>> erstelleGeräteListe(NodeList deviceNodeList) {
        List<Map<String, String>> geräte = new ArrayList<>();
        for (int index = 0 ; index < deviceNodeList.getLength() ; index++) {
            Element nodeElement = ((Element) deviceNodeList.item(index));
            Element nodeElementSENSOR = (Element) nodeElement.getElementsByTagName("SENSOR").item(0);
            Element nodeElementCMETER = (Element) nodeElement.getElementsByTagName("CMETER").item(0);
            XMLLotrechtenImporter.Typ typ = nodeElementCMETER != null ? XMLLotrechtenImporter.Typ.flügel : XMLLotrechtenImporter.Typ.sonde;
            Element nodeElementCOUNTER = typ == XMLLotrechtenImporter.Typ.flügel ? (Element) nodeElementCMETER.getElementsByTagName("COUNTER").item(0) : null;

            // Map.of builds an unmodifiable map and rejects null values, so every entry must be a
            // real string.
            geräte.add(
                    Map.of(
                            "id", attributWertAbfragen(deviceNodeList.item(index), "IDENT"),
                            "typ", typ.toString(),
                            "messflügelid", typ == XMLLotrechtenImporter.Typ.flügel ? attributWertAbfragen(nodeElementCMETER, "NUMBER") : "",
                            "zählgerätid", typ == XMLLotrechtenImporter.Typ.flügel ? attributWertAbfragen(nodeElementCOUNTER, "NUMBER") : "",
                            "sondenid", typ == XMLLotrechtenImporter.Typ.sonde ? attributWertAbfragen(nodeElementSENSOR,"NUMBER") : ""
                    )
            );
        }
        return geräte;
    }

    /**
     * getNamedItem yields null for an absent attribute, so the chain then throws
     * NullPointerException; only element nodes carry attributes here.
     */
    private static String attributWertAbfragen(Node n, String attribut) {
        return n.getAttributes().getNamedItem(attribut).getNodeValue();
    }

    /**
     * Only the first BIBERMEASUREMENT element is used, and without one the result is null.
     */
    private static Node messungsInformationen(Document d) {
        return d.getElementsByTagName("BIBERMEASUREMENT").item(0);
    }

    private static double parseDouble(String s) {
        // Every comma becomes a dot, so "2,75" parses as 2.75, while "1,000,5" turns into
        // "1.000.5" and throws NumberFormatException.
        if(s.contains(","))
            return Double.parseDouble(s.replaceAll(",", "."));
        return Double.parseDouble(s);
    }

    // Zeitstempel länger als "yyyy-MM-dd HH:mm" enthalten Sekunden
    private static DateTimeFormatter chooseFormatter(CharSequence s) {
        // Above 16 characters the text must match the seconds pattern exactly, and any other
        // layout makes the later parse throw DateTimeParseException.
        if(s.length() > 16)
            return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        else
            return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    }

    /**
     * The timestamp carries no zone, so withZone attaches TimeZone.timeZoneMEZ and the local date
     * and time are read in that zone.
     */
    private static ZonedDateTime getStartTime(Document d) {
        String zeitstempelBeginn = attributWertAbfragen(messungsInformationen(d), "TSTAMP");
        return ZonedDateTime.parse(zeitstempelBeginn, chooseFormatter(zeitstempelBeginn).withZone(TimeZone.timeZoneMEZ));
    }



}
