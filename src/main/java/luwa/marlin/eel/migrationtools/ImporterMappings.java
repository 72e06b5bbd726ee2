/*
 * Static lookup functions translate legacy values into the new model's representations.
 * Manufacturer, type and designation strings become one canonical spelling. Integer codes wrapped
 * in OptionalInt become renumbered IDs, German labels or domain enum constants. The functions
 * share no state and do not depend on each other, so they can be called in any order. Most of them
 * throw NoSuchElementException for an unrecognized present value, with the input in the message.
 * Most optional-code mappings return a fixed default when the code is empty.
 */
package luwa.marlin.eel.migrationtools;

import java.util.NoSuchElementException;
import java.util.OptionalInt;

import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.MessquerschnittAlt;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.MessrichtungVonUfer;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Niederschlag;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.VerkrautungsZustand;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Wasserstand;

/**
 * Helferfunktionen für Mapping der Enum-Werte in der alten Struktur auf die neue.
 */
public final class ImporterMappings {
    /**
     * Trims before matching, so " OTT " and "Ott" both yield "Ott". An unlisted value, including a
     * blank one, throws. A null argument fails with NullPointerException from trim().
     */
    public static String deviceBodyManufacturer(String manufacturer) {
        switch (manufacturer.trim()) {
            case "Ott": case "OTT": return "Ott";
            case "Seba": return "Seba";
            case "RDI": return "RDI";
            default: throw new NoSuchElementException("Unbekannter Flügelkörper-Hersteller: " + manufacturer);
        }
    }

    /**
     * Matches exactly, with no trimming: "Delphin " with a trailing space throws, while "DELPHIN"
     * is normalized to "Delphin".
     */
    public static String deviceBodyType(String type) {
        switch (type) {
            case "Flügel": return "Flügel";
            case "Delphin": case "DELPHIN": return "Delphin";
            default: throw new NoSuchElementException("Unbekannter Flügelkörper-Typ: " + type);
        }
    }

    /**
     * A null designation yields "" instead of an exception. Other values are trimmed, and the
     * spaced form "C 31" is folded into "C31".
     */
    public static String deviceBodyDesignation(String designation) {
        if (null == designation) return "";
        switch (designation.trim()) {
            case "C2": return "C2";
            case "C31": case "C 31": return "C31";
            case "M1": return "M1";
            case "F1": return "F1";
            case "C20": return "C20";
            case "C30": return "C30";
            case "ADCP": return "ADCP";
            default: throw new NoSuchElementException("Unbekannte Flügelkörper-Bezeichnung: " + designation);
        }
    }

    /**
     * Matching is case-sensitive, so "OTT" throws here even though the device-body and sensor
     * mappings accept it.
     */
    public static String propellerManufacturer(String manufacturer) {
        switch (manufacturer) {
            case "Seba": return "Seba";
            case "Ott": return "Ott";
            default: throw new NoSuchElementException("Unbekannter Schaufel-Hersteller: " + manufacturer);
        }
    }

    /**
     * Accepts the upper-case spellings "OTT" and "SEBA" but does not trim, so surrounding spaces
     * cause an exception.
     */
    public static String sensorManufacturer(String manufacturer) {
        switch (manufacturer) {
            case "Ott": case "OTT": return "Ott";
            case "Seba": case "SEBA": return "Seba";
            case "RDI": return "RDI";
            default: throw new NoSuchElementException("Unbekannter Sonden-Hersteller: " + manufacturer);
        }
    }

    /**
     * Only substitutes "" for null; any other value, including a blank string, is returned
     * unchanged.
     */
    public static String sensorType(String type) {
        if (null == type) return "";

        return type;
    }

    /**
     * Renumbers legacy mounting codes to new IDs, for example old 1 becomes 10 and old 16 becomes
     * 6. Codes 9 and 10, and anything outside 1–16, throw. An empty input stays empty.
     */
    public static OptionalInt mountingId(OptionalInt mounting) {
        if (mounting.isEmpty()) return OptionalInt.empty();

        switch (mounting.getAsInt()) {
            case 1: return OptionalInt.of(10);
            case 2: return OptionalInt.of(7);
            case 3: return OptionalInt.of(4);
            case 4: return OptionalInt.of(3);
            case 5: return OptionalInt.of(2);
            case 6: return OptionalInt.of(1);
            case 7: return OptionalInt.of(5);
            case 8: return OptionalInt.of(13);
            case 11: return OptionalInt.of(8);
            case 12: return OptionalInt.of(9);
            case 13: return OptionalInt.of(11);
            case 14: return OptionalInt.of(12);
            case 15: return OptionalInt.of(14);
            case 16: return OptionalInt.of(6);
            default: throw new NoSuchElementException("Unbekannte Befestigung: " + mounting);
        }
    }

    /**
     * Besides the exact names, the lower-case "seba" is folded into "Seba".
     */
    public static String countingDeviceManufacturer(String manufacturer) {
        switch (manufacturer) {
            case "Ott": return "Ott";
            case "Seba": case "seba": return "Seba";
            case "JBS": return "JBS";
            case "Kisters": return "Kisters";
            case "RDI": return "RDI";
            default: throw new NoSuchElementException("Unbekannter Zählgerät-Hersteller: " + manufacturer);
        }
    }

    /**
     * Shifts the 0/1 flag to IDs 1/2, so 0 gives 1 and 1 gives 2. Any other number throws.
     */
    public static int countingDeviceAutoRecordingId(int autoRecording) {
        switch (autoRecording) {
            case 0: return 1;
            case 1: return 2;
            default: throw new NoSuchElementException("Unbekannte autom. Erfassung für Zählgerät: " + autoRecording);
        }
    }

    /**
     * An empty code and codes 0, 1, 2, 7 and 8 all collapse to andereStelle. Only codes 3–6 select
     * a specific place.
     */
    public static MessquerschnittAlt placeOfMeasurement(OptionalInt oldPlaceOfMeasurementId) {
        if (oldPlaceOfMeasurementId.isEmpty()) return MessquerschnittAlt.andereStelle;

        switch (oldPlaceOfMeasurementId.getAsInt()) {
            case 0: return MessquerschnittAlt.andereStelle;
            case 1: return MessquerschnittAlt.andereStelle;
            case 2: return MessquerschnittAlt.andereStelle;
            case 3: return MessquerschnittAlt.messsteg;
            case 4: return MessquerschnittAlt.HW_MW_Profil;
            case 5: return MessquerschnittAlt.NW_Profil;
            case 6: return MessquerschnittAlt.pegellatte;
            case 7: return MessquerschnittAlt.andereStelle;
            case 8: return MessquerschnittAlt.andereStelle;
            default: throw new NoSuchElementException("Unbekannter Messort: " + oldPlaceOfMeasurementId);
        }
    }

    /**
     * An empty code gives the same result as code 2 (krautfrei). Codes 1, 3 and 4 all map to
     * leichtVerkrautet, and code 0 throws.
     */
    public static VerkrautungsZustand vegetalInvasion(OptionalInt oldVegetalInvasionId) {
        if (oldVegetalInvasionId.isEmpty()) return VerkrautungsZustand.krautfrei;

        switch (oldVegetalInvasionId.getAsInt()) {
            case 1: return VerkrautungsZustand.leichtVerkrautet;
            case 2: return VerkrautungsZustand.krautfrei;
            case 3: return VerkrautungsZustand.leichtVerkrautet;
            case 4: return VerkrautungsZustand.leichtVerkrautet;
            case 5: return VerkrautungsZustand.starkVerkrautet;
            default: throw new NoSuchElementException("Unbekannte Verkrautung: " + oldVegetalInvasionId);
        }
    }

    /**
     * An empty code, 0 and 2 all give nein. Only 1 (rain) and 3 (snow) report precipitation.
     */
    public static Niederschlag precipitation(OptionalInt oldPrecipitationId) {
        if (oldPrecipitationId.isEmpty()) return Niederschlag.nein;

        switch (oldPrecipitationId.getAsInt()) {
            case 0: return Niederschlag.nein;
            case 1: return Niederschlag.jaRegen;
            case 2: return Niederschlag.nein;
            case 3: return Niederschlag.jaSchneefall;
            default: throw new NoSuchElementException("Unbekannter Niederschlag: " + oldPrecipitationId);
        }
    }

    // in deutsch!
    public static String windDirection(OptionalInt oldWindDirectionId) {
        // An empty code gives "", not "unbekannt". Code 4 gets its own label that keeps the number
        // in parentheses.
        if (oldWindDirectionId.isEmpty()) return "";

        switch (oldWindDirectionId.getAsInt()) {
            case 0: return "unbekannt";
            case 1: return "in Fließrichtung";
            case 2: return "gegen Fließrichtung";
            case 3: return "quer zur Fließrichtung";
            case 4: return "unbekannt (4)";
            default: throw new NoSuchElementException("Unbekannte Windrichtung: " + oldWindDirectionId);
        }
    }

    public static MessrichtungVonUfer measurementDirectionFromRiverside(OptionalInt oldMeasurementDirectionFromRiversideId) {
        // An empty code is treated like code 0, from the left to the right bank.
        if (oldMeasurementDirectionFromRiversideId.isEmpty()) return MessrichtungVonUfer.vomLinkenZumRechtenUfer;

        switch (oldMeasurementDirectionFromRiversideId.getAsInt()) {
            case 0: return MessrichtungVonUfer.vomLinkenZumRechtenUfer;
            case 1: return MessrichtungVonUfer.vomRechtenZumLinkenUfer;
            default: throw new NoSuchElementException("Unbekannte Messrichtung von Ufer: " + oldMeasurementDirectionFromRiversideId);
        }
    }

    public static Wasserstand waterStage(OptionalInt oldWaterStageId) {
        // An empty code defaults to gleichbleibend (legacy code 3), not to code 0.
        if (oldWaterStageId.isEmpty()) return Wasserstand.gleichbleibend;

        switch (oldWaterStageId.getAsInt()) {
            case 0: return Wasserstand.fallend;
            case 1: return Wasserstand.steigend;
            case 2: return Wasserstand.scheitel;
            case 3: return Wasserstand.gleichbleibend;
            default: throw new NoSuchElementException("Unbekannter Wasserstand: " + oldWaterStageId);
        }
    }

    public static Messart measurementType(OptionalInt oldMeasurementTypeId) {
        // This is the only optional mapping where an empty code throws. A present code goes to
        // Messart.fromImportDb without a range check here.
        if (oldMeasurementTypeId.isEmpty()) throw new NoSuchElementException("Fehlende Messart");

        return Messart.fromImportDb(oldMeasurementTypeId.getAsInt());
    }
}
