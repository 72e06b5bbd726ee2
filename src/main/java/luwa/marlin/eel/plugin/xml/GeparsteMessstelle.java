/*
 * Carries the station data that XMLAbflussmessungImporter.geparsteMessstelle reads: number,
 * location, water body, measurement start and one string map per device. Location and water body
 * are reachable only through the display text of anzeige.
 */
package luwa.marlin.eel.plugin.xml;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;

public class GeparsteMessstelle {
    private String messstellenNummer;
    private String standort;
    private String gewässer;
    private ZonedDateTime zeitpunktMessbeginn;
    private List<Map<String, String>> geräte;

    public GeparsteMessstelle(
            String messstellenNummer,
            String standort,
            String gewässer,
            ZonedDateTime zeitpunktMessbeginn,
            List<Map<String, String>> geräte
                    ) {
        this.messstellenNummer = messstellenNummer;
        this.standort = standort;
        this.gewässer = gewässer;
        this.zeitpunktMessbeginn = zeitpunktMessbeginn;
        // The list is stored as passed, so geräte() returns the caller's own list.
        this.geräte = geräte;
    }

    public String anzeige() {
        // For example number 12, location Pegel and water Fluss give "12 Pegel - Fluss".
        return String.format(
                "%s %s - %s",
                messstellenNummer,
                standort,
                gewässer
        );
    }

    public String messstellenNummer() {
        return messstellenNummer;
    }

    public ZonedDateTime zeitpunktMessbeginn() {
        return this.zeitpunktMessbeginn;
    }

    public List<Map<String, String>> geräte() { return geräte; }
}
