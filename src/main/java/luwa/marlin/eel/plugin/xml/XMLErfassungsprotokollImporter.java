/*
 * Builds the Erfassungsprotokoll from the BIBERMEASUREMENT element that XMLAbflussmessungImporter
 * passes in, together with the start time it has already read. The end time comes from the last
 * VERTICAL below that element, the station reference from the first STATION's NUMBER text, and
 * team, measuring method and orientation from attributes, with a fixed 40-second quantity passed
 * as well. The builder then receives an empty Messstelle for the same station reference before
 * build.
 */
package luwa.marlin.eel.plugin.xml;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;
import java.util.stream.IntStream;

import luwa.marlin.qmeasurement.domain.abflussmessung.TimeZone;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;
import luwa.marlin.qmeasurement.domain.protokoll.Erfassungsprotokoll;
import luwa.marlin.qmeasurement.domain.protokoll.ErfassungsprotokollBuilder;
import luwa.marlin.qmeasurement.domain.protokoll.abschnitte.Messstelle;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.MessrichtungVonUfer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public class XMLErfassungsprotokollImporter {
    public static Erfassungsprotokoll parse(
            Node node,
            ZonedDateTime startZeitpunkt
    ) {
        // With no VERTICAL below the node, item(-1) returns null and reading its TSTAMP throws
        // NullPointerException.
        NodeList verticals = ((Element)node).getElementsByTagName("VERTICAL");
        // Das Messende ist der Zeitstempel der letzten Lotrechten
        String zeitstempelEnde = attributWertAbfragen(verticals.item(verticals.getLength() - 1), "TSTAMP");
        // The end time uses the same length-based pattern choice and zone as the start time.
        ZonedDateTime zeitpunktEnde = ZonedDateTime.parse(zeitstempelEnde, chooseFormatter(zeitstempelEnde).withZone(TimeZone.timeZoneMEZ));
        Element station = ((Element)((Element)node).getElementsByTagName("STATION").item(0));

        ErfassungsprotokollBuilder erfassungsprotokollBuilder =
                new ErfassungsprotokollBuilder(
                        startZeitpunkt,
                        zeitpunktEnde,
                        attributWertAbfragen(node, "TEAM"),
                        messstellenVerweis(station.getElementsByTagName("NUMBER").item(0).getTextContent()),
                        parseMessart(attributWertAbfragen(
                                node,
                                "MEASMETHOD"
                        )),
                        Optional.of(Quantities.getQuantity(40, Units.SECOND)),
                        MessrichtungVonUfer.fromXML(attributWertAbfragen(
                                node,
                                "ORIENTATION"
                        ))
                );
        // The reference is derived again from the same NUMBER text as in the constructor call.
        erfassungsprotokollBuilder = erfassungsprotokollBuilder.mitMessstelle(
                Messstelle.emptyAt(messstellenVerweis(station.getElementsByTagName("NUMBER").item(0).getTextContent()))
        );

        return erfassungsprotokollBuilder.build();
    }

    private static String attributWertAbfragen(Node n, String attribut) {
        return n.getAttributes().getNamedItem(attribut).getNodeValue();
    }

    // Nicht numerische Messstellennummern werden auf -1 abgebildet
    private static MessstellenVerweis messstellenVerweis(String messstelle) {
        // Long.parseLong accepts a sign and leading zeros, so "0815" gives 815 and "+5" gives 5,
        // while spaces, letters or a value beyond the long range give -1.
        return MessstellenVerweis.inHauptDatenbank(parseOptionalLong(messstelle).orElse(-1L));
    }

    // Zeitstempel länger als "yyyy-MM-dd HH:mm" enthalten Sekunden
    private static DateTimeFormatter chooseFormatter(CharSequence s) {
        if(s.length() > 16)
            return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        else
            return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    }

    /**
     * Digits-only text is taken as a database code, anything else as a name, so "3" goes to
     * fromImportDb(3). An empty string counts as numeric, since allMatch over no characters is
     * true, and Integer.parseInt then throws NumberFormatException, as it does for digits beyond
     * the int range.
     */
    private static Messart parseMessart(String type) {
        if(isNumericByJavaInbuilt(type))
            return Messart.fromImportDb(Integer.parseInt(type));
        else
            return Messart.fromImportName(type);
    }

    /**
     * Null input also throws NumberFormatException in parseLong and so gives an empty Optional.
     */
    private static Optional<Long> parseOptionalLong(String s) {
        try {
            return Optional.of(Long.parseLong(s));
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }

    private static boolean isNumericByJavaInbuilt(CharSequence chars) {
        return IntStream.range(0, chars.length()).allMatch(i -> Character.isDigit(chars.charAt(i)));
    }
}
