/*
 * Holds one vertical's point measurements, with height in metres and flow speed in metres per
 * second, plus the vertical's metadata, and serves them through the ReduzierteLotrechte getters.
 * The measurements are copied and sorted by height in the order that the measurement direction
 * prescribes, so index-wise access follows that order. A second constructor converts a Lotrechte
 * of Punktmessung into this form. durchschnittMit averages the speeds of two verticals measured at
 * the same heights into a new instance that keeps this one's metadata.
 */
package luwa.marlin.eel.domain.berechnung.berechner;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.qmeasurement.domain.abflussmessung.Lotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.Punktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.ReduzierteLotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.ReduziertePunktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.LotrechtenTyp;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Messrichtung;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;

import tech.units.indriya.unit.Units;

public class VerdichteteLotrechte implements ReduzierteLotrechte<ReduziertePunktmessung> {

    private final List<VerdichtetePunktmessung> punktmessungen;
    private final int nummer;
    private final Messrichtung messrichtung;
    private final Quantity<Length> abstand;
    private final Quantity<Length> wassertiefe;
    private final Quantity<Length> wasserstandAnPegellatte;
    private final LotrechtenTyp typ;
    private final Messart messart;
    private final double rauheit;

    public VerdichteteLotrechte(List<VerdichtetePunktmessung> punktmessungen,
                                int nummer,
                                Messrichtung messrichtung,
                                Quantity<Length> abstand,
                                Quantity<Length> wassertiefe,
                                Quantity<Length> wasserstandAnPegellatte,
                                LotrechtenTyp typ,
                                Messart messart,
                                double rauheit) {
        // The list is copied, so the sort below leaves the caller's list untouched.
        this.punktmessungen = new ArrayList<>(punktmessungen);
        this.nummer = nummer;
        this.messrichtung = messrichtung;
        this.abstand = abstand;
        this.wassertiefe = wassertiefe;
        this.wasserstandAnPegellatte = wasserstandAnPegellatte;
        this.typ = typ;
        this.messart = messart;
        this.rauheit = rauheit;
        // Sorting must follow the assignment of messrichtung, since the comparator reads
        // this.messrichtung.
        this.punktmessungen.sort((p1, p2) ->
                Lotrechte.vergleicheHöhenEntsprechendMessrichtung(this.messrichtung, p1.h(), p2.h()));
    }

    public VerdichteteLotrechte(Lotrechte<Punktmessung> lotrechte) {
        // Heights are converted to metres and speeds to metres per second before being kept as
        // plain doubles. No gauge reading is passed on, so wasserstandAnPegellatte() returns null
        // for instances built here.
        this(lotrechte.punktmessungenSortiertEntsprechendMessrichtung().stream()
                        .map(punktmessung -> new VerdichtetePunktmessung(
                                punktmessung.h().to(Units.METRE).getValue().doubleValue(),
                                punktmessung.fließgeschwindigkeit().to(Units.METRE_PER_SECOND).getValue().doubleValue()))
                        .collect(Collectors.toList()),
                lotrechte.laufendeNummer(),
                lotrechte.messrichtung(),
                lotrechte.korrigierterAbstand(),
                lotrechte.korrigierteWassertiefe(),
                null,
                lotrechte.typ(),
                lotrechte.messart(),
                lotrechte.rauheit());
    }

    @Override
    public int laufendeNummer() {
        return nummer;
    }

    @Override
    public List<? extends ReduziertePunktmessung> punktmessungenSortiertEntsprechendMessrichtung() {
        // This is the list sorted in the constructor, so its order is the one set by messrichtung.
        return punktmessungen;
    }

    @Override
    public Messrichtung messrichtung() {
        return messrichtung;
    }

    @Override
    public Quantity<Length> korrigierterAbstand() {
        return abstand;
    }

    @Override
    public Quantity<Length> korrigierteWassertiefe() {
        return wassertiefe;
    }

    @Override
    public Quantity<Length> wasserstandAnPegellatte() {
        return wasserstandAnPegellatte;
    }

    @Override
    public LotrechtenTyp typ() {
        return typ;
    }

    @Override
    public Messart messart() {
        return messart;
    }

    @Override
    public double rauheit() {
        return rauheit;
    }

    @Override
    public boolean equals(Object o) {
        // Only the point measurements are compared. Number, direction, distance, depth, type, kind
        // and roughness are ignored, so verticals with equal measurements but different numbers
        // are equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VerdichteteLotrechte that = (VerdichteteLotrechte) o;
        return punktmessungen.equals(that.punktmessungen);
    }

    @Override
    public int hashCode() {
        // Uses only punktmessungen, matching equals.
        return Objects.hash(punktmessungen);
    }

    public VerdichteteLotrechte durchschnittMit(VerdichteteLotrechte verdichteteLotrechte) {
        var result = new ArrayList<VerdichtetePunktmessung>();

        // Both lists are sorted by height in their own direction, so the loop below pairs
        // measurements by index; differing sizes are rejected before any pairing.
        if (punktmessungenSortiertEntsprechendMessrichtung().size() != verdichteteLotrechte.punktmessungenSortiertEntsprechendMessrichtung().size()) {
            throw new IllegalArgumentException("Für Durschnittbildung müssen die Lotrechten die gleiche Anzahl an Punktmessungen haben!");
        }

        IntStream.range(0, punktmessungenSortiertEntsprechendMessrichtung().size()).forEach(index -> {
            var punktmessung = punktmessungenSortiertEntsprechendMessrichtung().get(index);
            var zweitePunktmessung = verdichteteLotrechte.punktmessungenSortiertEntsprechendMessrichtung().get(index);

            // compareTo, not equals, decides whether two heights match.
            if (punktmessung.h().compareTo(zweitePunktmessung.h()) != 0)
                throw new IllegalArgumentException("Für Durschnittbildung müssen die Punkmessunge der Lotrechten auf gleicher Höhe liegen!");

            // E.g. 0.8 m/s and 1.2 m/s give (0.8 + 1.2) * 0.5 = 1.0 m/s at that height.
            var durchschnittDerGeschwindigkeiten = punktmessung
                    .fließgeschwindigkeit()
                    .add(zweitePunktmessung.fließgeschwindigkeit())
                    .multiply(0.5);
            result.add(new VerdichtetePunktmessung(punktmessung.h(), durchschnittDerGeschwindigkeiten));
        });

        // Number, direction, distance, depth, type, kind and roughness come from this vertical,
        // not from the argument; the constructor re-sorts the averaged measurements.
        return new VerdichteteLotrechte(
                result,
                nummer,
                messrichtung,
                abstand,
                wassertiefe,
                wasserstandAnPegellatte,
                typ,
                messart,
                rauheit);
    }
}
