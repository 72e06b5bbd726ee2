/*
 * Compares discharge measurement results from two databases: accepted characteristic values are
 * read from one source, and the measurement migrated from each protocol is looked up in the other
 * by its old protocol id. For every old record with a migrated counterpart that has active
 * measuring verticals, discharge, area, water level, mean velocity and width are turned into
 * percentage deviations. Each record is printed as one semicolon-separated line under a header. A
 * per-record list collects error texts for the comment column, and an fv-spline plausibility check
 * adds two more columns when full results exist.
 */
package luwa.marlin.eel.migrationtools;

import static java.lang.Math.abs;
import static javax.measure.MetricPrefix.CENTI;
import static luwa.marlin.qmeasurement.domain.units.Units.CUBIC_METRE_PER_SECOND;
import static tech.units.indriya.unit.Units.METRE;
import static tech.units.indriya.unit.Units.METRE_PER_SECOND;
import static tech.units.indriya.unit.Units.PERCENT;
import static tech.units.indriya.unit.Units.SQUARE_METRE;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.measure.Quantity;
import javax.measure.quantity.Area;
import javax.measure.quantity.Length;
import javax.measure.quantity.Speed;
import javax.sql.DataSource;

import luwa.marlin.eel.DataSources;
import luwa.marlin.eel.migrationtools.qualitychecks.ImplausibleFvSplineBelowZero;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.TimeZone;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Messrichtung;
import luwa.marlin.qmeasurement.domain.protokoll.schlufcssellisten.Messart;
import luwa.marlin.qmeasurement.domain.units.Abfluss;
import luwa.marlin.qmeasurement.plugin.repository.sql.SQLAbflussmessungsRepository;
import luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers;

import tech.units.indriya.ComparableQuantity;
import tech.units.indriya.quantity.Quantities;

/**
 * Runs checks to aid in the migration from Hyap to the new "qmeasurement" system.
 * Calculated values of old and new systems are compared against each other.
 * A sizeable divergence indicates a potential migration problem.
 */
public final class Checker {

    /**
     * Formats the date column of every output line as day.month.year hour:minute.
     */
    private static final DateTimeFormatter germanDateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

    /**
     * All report lines go here; main passes System.out, so the report can be redirected from the
     * shell.
     */
    private final PrintStream out;

    /**
     * Elapsed wall-clock time is printed after the report as a java.time.Duration string, e.g.
     * 12500 ms prints "Dauer: PT12.5S".
     */
    public static void main(String[] args) throws Exception {
        long start = System.currentTimeMillis();
        PrintStream output = System.out;
        new Checker(output).runCheck();
        long end = System.currentTimeMillis();
        Duration duration = Duration.ofMillis(end - start);
        output.println("Dauer: " + duration);
    }

    private Checker(PrintStream out) {
        this.out = out;
    }

    /**
     * Both connections stay open for the whole run and are closed in reverse order by
     * try-with-resources. All old results are loaded into memory before the first comparison query
     * runs.
     */
    private void runCheck() throws Exception {
        DataSources dataSources = new DataSources();
        DataSource ohyd = dataSources.ohydDataSource();
        DataSource pegeldaten = dataSources.pegeldatenDataSource();
        try (Connection ohydConnection = ohyd.getConnection(); Connection pegeldatenConnection = pegeldaten.getConnection()) {
            List<OldMeasurementResult> oldMeasurementResults = loadOldMeasurementResults(ohydConnection);
            compareMeasurements(pegeldatenConnection, oldMeasurementResults);
        }
    }

    private void compareMeasurements(Connection pegeldatenConnection, List<OldMeasurementResult> oldMeasurementResults) throws Exception {
        out.println("Vergleiche insgesamt " + oldMeasurementResults.size() + " Abflussmessungen");
        // Header columns are in the same order as the fields printed by compare. The two fv-spline
        // columns only get values when that check runs.
        out.println("Prüfstatus;Abtriftkorrektur;Messtellen-Nr.;Datum;Q-Abweichung in %;Q alt;Q neu;A-Abweichung in %;A alt;A neu;W-Abweichung in %;W alt;W neu;vm-Abweichung in %;vm alt;vm neu;b-Abweichung in %;b alt;b neu;Messrichtung;Messart;Bemerkung;fv-Spline unter 0, obwohl alle v>=0?;fv-Spline-Fläche unter in 0 %");
        for (OldMeasurementResult oldMeasurement : oldMeasurementResults) {
            compareMeasurement(pegeldatenConnection, oldMeasurement);
        }
    }

    /**
     * Records without a migrated measurement, or whose migrated measurement has no non-excluded
     * verticals of type 'M', are skipped silently and produce no line at all.
     */
    private void compareMeasurement(Connection pegeldatenConnection, OldMeasurementResult oldMeasurement) throws Exception {
        Optional<NewMeasurementResult> optionalNewMeasurement = measurementForOldProtocolId(pegeldatenConnection, oldMeasurement.protocolId());
        if (optionalNewMeasurement.isEmpty()) {
            return;
        }
        NewMeasurementResult newMeasurement = optionalNewMeasurement.get();
        // The full aggregate is loaded before the verticals check, so the repository query also
        // runs for records that are then skipped.
        Optional<Abflussmessung> newFullMeasurement = fullMeasurementForOldProtocolId(pegeldatenConnection, oldMeasurement.protocolId());
        if (!newMeasurement.hasMeasurementVerticals()) {
            return;
        }
        compare(oldMeasurement, newMeasurement, newFullMeasurement);
    }

    /**
     * Prints one report line. Field values come from the flat summary query, while the fv-spline
     * check works on the full aggregate.
     */
    private void compare(OldMeasurementResult oldMeasurement, NewMeasurementResult newMeasurement, Optional<Abflussmessung> newFullMeasurement) throws Exception {
        List<String> comments = new ArrayList<>();
        // Collects one entry per failed value access. They are all printed together in the comment
        // column.
        Consumer<Exception> errorHandler = exception -> comments.add("Fehler: " + exception.getMessage());

        // A failing accessor, e.g. a unit conversion, becomes NaN instead of aborting the run. NaN
        // then flows through differencePercent and is printed as "NaN".
        double new_Q = safeAccess(newMeasurement::Q, errorHandler);
        double new_A = safeAccess(newMeasurement::A, errorHandler);
        double new_W = safeAccess(newMeasurement::W, errorHandler);
        double new_vm = safeAccess(newMeasurement::v_m, errorHandler);
        double new_b = safeAccess(newMeasurement::b, errorHandler);

        // Old values are read without safeAccess, so a failure on this side propagates out of
        // compare and ends the whole run.
        double old_Q = oldMeasurement.Q();
        double qDiffPercent = differencePercent(old_Q, new_Q);
        double old_A = oldMeasurement.A();
        double aDiffPercent = differencePercent(old_A, new_A);
        double old_W = oldMeasurement.W();
        double wDiffPercent = differencePercent(old_W, new_W);
        double old_vm = oldMeasurement.v_m();
        double vmDiffPercent = differencePercent(old_vm, new_vm);
        double old_b = oldMeasurement.b();
        double bDiffPercent = differencePercent(old_b, new_b);

        // Fields go out in header order and are separated by ";". Numbers use printf with the
        // default locale, so the decimal separator follows the JVM locale.
        out.print(newMeasurement.checkStatus());
        out.print(";");
        out.print(newMeasurement.hasDriftCorrection() ? "Abtriftkorrektur" : "");
        out.print(";");
        out.print(newMeasurement.stationId());
        out.print(";");
        out.print(germanDateFormat.format(newMeasurement.date()));
        out.print(";");
        out.printf("%.1f", qDiffPercent);
        out.print(";");
        out.printf("%.4f", old_Q);
        out.print(";");
        out.printf("%.4f", new_Q);
        out.print(";");
        out.printf("%.1f", aDiffPercent);
        out.print(";");
        out.printf("%.4f", old_A);
        out.print(";");
        out.printf("%.4f", new_A);
        out.print(";");
        out.printf("%.1f", wDiffPercent);
        out.print(";");
        out.printf("%.4f", old_W);
        out.print(";");
        out.printf("%.4f", new_W);
        out.print(";");
        out.printf("%.1f", vmDiffPercent);
        out.print(";");
        out.printf("%.4f", old_vm);
        out.print(";");
        out.printf("%.4f", new_vm);
        out.print(";");
        out.printf("%.1f", bDiffPercent);
        out.print(";");
        out.printf("%.4f", old_b);
        out.print(";");
        out.printf("%.4f", new_b);
        out.print(";");
        out.print(newMeasurement.direction());
        out.print(";");
        out.print(newMeasurement.measurementType().beschreibung());
        out.print(";");
        // Error texts are joined with ", ", so they stay in one column of the semicolon-delimited
        // line.
        out.print(String.join(", ", comments));
        // Runs only when the migrated aggregate exists and has results. Otherwise the line ends
        // after the comment column and has two fewer fields than the header.
        if (newFullMeasurement.isPresent() && newFullMeasurement.get().ergebnisse().isPresent()) {
            ImplausibleFvSplineBelowZero.FvSplineCheckResult fvSplineCheck = new ImplausibleFvSplineBelowZero().check(newFullMeasurement.get());
            out.print(";");
            out.print(fvSplineCheck.belowZeroDespitePositiveVerticalVs() ? "ja" : "nein");
            out.print(";");
            // The share of the fv-spline area below zero is converted to percent before printing
            // with one decimal.
            out.printf("%.1f", fvSplineCheck.areaBelowZeroPercentage().to(PERCENT).getValue().doubleValue());
        }
        out.println();
    }

    /**
     * Deviation relative to the old value. Example: old 2.0, new 1.9 gives |0.1| / 2.0 * 100 =
     * 5.0. An old value of 0 yields Infinity, or NaN if the new value is 0 too, and a NaN on
     * either side yields NaN.
     */
    private double differencePercent(double exact, double approximate) {
        double difference = abs(exact - approximate);
        return difference / exact * 100;
    }

    /**
     * Reads every characteristic-value row with state_l = 2. Station numbers come through the left
     * outer joins, so a row without a matching header still loads.
     */
    private List<OldMeasurementResult> loadOldMeasurementResults(Connection source) throws SQLException {
        try (
                PreparedStatement queryMeasurements = source.prepareStatement(
                        "select mk.mk_mst, kw.protocol_l, kw.tstamp_ts, kw.q_fl, kw.v_fl, kw.w_fl, kw.a_fl, kw.width_fl from hyap.tsd_kennwert kw left outer join hyap.ts_timeseries ts on kw.timeseries_l=ts.ident left outer join hyap.meros_kopf mk on ts.meros_kopf_id=mk.mk_id where kw.state_l=2");
                ResultSet rs = queryMeasurements.executeQuery()) {
            List<OldMeasurementResult> importedMeasurements = new ArrayList<>();
            // JDBC getInt/getDouble return 0 for SQL NULL, so a missing station number or quantity
            // becomes 0 rather than an error.
            while (rs.next()) {
                int stationId = rs.getInt("mk_mst");
                long protocolId = rs.getLong("protocol_l");
                ZonedDateTime date = getDateTime(rs, "tstamp_ts");
                ComparableQuantity<Abfluss> Q = Quantities.getQuantity(rs.getDouble("q_fl"), CUBIC_METRE_PER_SECOND);
                ComparableQuantity<Speed> v_m = Quantities.getQuantity(rs.getDouble("v_fl"), METRE_PER_SECOND);
                // The old water level is stored in centimetres, matching the unit of the migrated
                // w_m column.
                ComparableQuantity<Length> W = Quantities.getQuantity(rs.getDouble("w_fl"), CENTI(METRE));
                ComparableQuantity<Area> a = Quantities.getQuantity(rs.getDouble("a_fl"), SQUARE_METRE);
                ComparableQuantity<Length> b = Quantities.getQuantity(rs.getDouble("width_fl"), METRE);
                importedMeasurements.add(new OldMeasurementResult(stationId, protocolId, date, Q, v_m, W, a, b));
            }
            return importedMeasurements;
        }
    }

    /**
     * A new repository is built per call on the shared connection and returns the complete
     * migrated aggregate for the protocol id.
     */
    private static Optional<Abflussmessung> fullMeasurementForOldProtocolId(Connection connection, long protocolId) throws SQLException {
        SQLAbflussmessungsRepository measurementRepository = new SQLAbflussmessungsRepository(connection);
        return measurementRepository.measurementForOldProtocolId(protocolId);
    }

    /**
     * Returns a flat summary of the migrated measurement imported from the given protocol, or
     * empty when no row matches.
     */
    private static Optional<NewMeasurementResult> measurementForOldProtocolId(Connection connection, long protocolId) throws SQLException {
        // The drift join counts non-excluded verticals with positive suspension distance and
        // non-negative angles. The second join counts non-excluded type 'M' verticals. Both joins
        // multiply rows, so the counts are not exact numbers, but the "> 0" tests below stay
        // valid. max() picks one direction and type when verticals differ.
        try (PreparedStatement stmt = connection.prepareStatement(
                "select am.messtellen_nr, am.datum, am.q, am.a, am.v_m, am.b, am.w_m, ps.name as pruefstatus_text, count(lr.id) as drift, count(lr2.id) as m_lotrechten, max(lr2.messrichtung) as richtung, max(lr2.messart) as messart from am_abflussmessung am " +
                        "left outer join am_lotrechte lr on lr.abflussmessung_id=am.id and lr.aufhaengungsabstand > 0 and lr.abtriftwinkel_alpha>= 0 and lr.abtriftwinkel_beta>= 0 and lr.ausgeschlossen=0 " +
                        "left outer join am_lotrechte lr2 on lr2.abflussmessung_id=am.id and lr2.ausgeschlossen=0 and lr2.typ='M' " +
                        "left outer join sl_am_pruefstatus ps on ps.id=am.pruefstatus " +
                        "where am.import_messprotokoll_id=? " +
                        "group by am.messtellen_nr, am.datum, am.q, am.a, am.v_m, am.b, am.w_m, ps.name")) {
            stmt.setLong(1, protocolId);
            try (ResultSet rs = stmt.executeQuery()) {
                // Only the first group is used. Further groups for the same protocol id are
                // ignored.
                if (rs.next()) {
                    int stationId = rs.getInt("messtellen_nr");
                    ZonedDateTime at = getDateTime(rs, "datum");
                    ComparableQuantity<Abfluss> Q = Quantities.getQuantity(rs.getDouble("q"), CUBIC_METRE_PER_SECOND);
                    ComparableQuantity<Area> A = Quantities.getQuantity(rs.getDouble("a"), SQUARE_METRE);
                    ComparableQuantity<Speed> v_m = Quantities.getQuantity(rs.getDouble("v_m"), METRE_PER_SECOND);
                    ComparableQuantity<Length> b = Quantities.getQuantity(rs.getDouble("b"), METRE);
                    ComparableQuantity<Length> W_m = Quantities.getQuantity(rs.getDouble("w_m"), CENTI(METRE));
                    // The check status comes through a left join and may be NULL, so it is read
                    // through the null-safe helper.
                    String checkStatus = SQLHelpers.getNullSafeString(rs, "pruefstatus_text");
                    // Any matching vertical from the drift join marks the measurement as
                    // drift-corrected.
                    boolean drift = rs.getInt("drift") > 0;
                    // Decides in compareMeasurement whether this measurement is compared at all.
                    boolean hasMeasurementVerticals = rs.getInt("m_lotrechten") > 0;
                    Messrichtung direction = Messrichtung.fromDb(rs.getInt("richtung"));
                    Messart type = Messart.fromDb(rs.getInt("messart"));
                    return Optional.of(new NewMeasurementResult(stationId, protocolId, at, Q, v_m, W_m, A, b, checkStatus, drift, direction, type, hasMeasurementVerticals));
                } else {
                    return Optional.empty();
                }
            }
        }
    }

    /**
     * The Supplier<Double> boxes the accessor's double result. Any Exception goes to the handler
     * instead of propagating.
     */
    private static double safeAccess(Supplier<Double> valueAccess, Consumer<Exception> exceptionHandler) {
        try {
            return valueAccess.get();
        } catch (Exception e) {
            exceptionHandler.accept(e);
            // NaN makes every later computation with this value NaN, so one failing quantity shows
            // up as "NaN" without affecting the other columns.
            return Double.NaN;
        }
    }

    /**
     * Interprets the timestamp with the shared SQLHelpers calendar and presents it in the MEZ zone
     * used for all printed dates. A NULL column throws a NullPointerException here.
     * The column holds MEZ wall-clock time (see SQLHelpers), so it is read as such and not as an
     * instant in the JVM's zone.
     */
    private static ZonedDateTime getDateTime(ResultSet rs, String columnLabel) throws SQLException {
        return rs.getTimestamp(columnLabel, SQLHelpers.calendar()).toLocalDateTime().atZone(TimeZone.timeZoneMEZ);
    }

    /**
     * Immutable holder for the compared quantities. Values keep their units and are converted only
     * when read.
     */
    private static class OldMeasurementResult {

        private final int stationId;

        private final long protocolId;

        private final ZonedDateTime date;

        private final Quantity<Abfluss> Q;

        private final Quantity<Speed> v_m;

        private final Quantity<Length> W;

        private final Quantity<Area> A;

        private final Quantity<Length> b;

        public OldMeasurementResult(int stationId, long protocolId, ZonedDateTime date, Quantity<Abfluss> Q, Quantity<Speed> v_m, Quantity<Length> W, Quantity<Area> A, Quantity<Length> b) {
            this.stationId = stationId;
            this.protocolId = protocolId;
            this.date = date;
            this.Q = Q;
            this.v_m = v_m;
            this.W = W;
            this.A = A;
            this.b = b;
        }

        public int stationId() {
            return stationId;
        }

        public long protocolId() {
            return protocolId;
        }

        public ZonedDateTime date() {
            return date;
        }

        /**
         * Each accessor converts to a fixed unit before taking the number, so old and new values
         * are compared in the same unit whatever unit a quantity was created with.
         */
        public double Q() {
            return Q.to(CUBIC_METRE_PER_SECOND).getValue().doubleValue();
        }

        public double v_m() {
            return v_m.to(METRE_PER_SECOND).getValue().doubleValue();
        }

        /**
         * The water level is compared in centimetres, unlike width in metres.
         */
        public double W() {
            return W.to(CENTI(METRE)).getValue().doubleValue();
        }

        public double A() {
            return A.to(SQUARE_METRE).getValue().doubleValue();
        }

        public double b() {
            return b.to(METRE).getValue().doubleValue();
        }

        /**
         * Tab-separated human-readable form, separate from the semicolon report format.
         */
        @Override
        public String toString() {
            return "Messtellen-Nr.: " + String.format("%7d", stationId) + "\tDatum: " + germanDateFormat.format(date) + "\tW: " + W + " cm\tQ: " + Q + " m³/s\tv_m: " + v_m + " m/s\tA: " + A + " m\u00B2\tb: " + b + " m";
        }
    }

    /**
     * Reuses the base accessors, so migrated values are converted to exactly the same units as the
     * old ones, and adds the metadata that only the migrated schema provides.
     */
    private static class NewMeasurementResult extends OldMeasurementResult {

        private final String checkStatus;

        private final boolean hasDrift;

        private final Messrichtung direction;

        private final Messart measurementType;

        /**
         * True when at least one non-excluded type 'M' vertical was counted.
         */
        private final boolean hasMeasurementVerticals;

        public NewMeasurementResult(int stationId, long protocolId, ZonedDateTime date, Quantity<Abfluss> Q, Quantity<Speed> v_m, Quantity<Length> W, Quantity<Area> A, Quantity<Length> b, String checkStatus, boolean hasDrift, Messrichtung direction, Messart measurementType, boolean hasMeasurementVerticals) {
            super(stationId, protocolId, date, Q, v_m, W, A, b);
            this.checkStatus = checkStatus;
            this.hasDrift = hasDrift;
            this.direction = direction;
            this.measurementType = measurementType;
            this.hasMeasurementVerticals = hasMeasurementVerticals;
        }

        public String checkStatus() {
            return checkStatus;
        }

        public boolean hasDriftCorrection() {
            return hasDrift;
        }

        public Messrichtung direction() {
            return direction;
        }

        public Messart measurementType() {
            return measurementType;
        }

        public boolean hasMeasurementVerticals() {
            return hasMeasurementVerticals;
        }
    }

}
