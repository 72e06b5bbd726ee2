/*
 * Stores computed discharge-measurement results as SQL updates on existing rows. It writes one
 * update for the measurement itself, then batched updates for its verticals and their point
 * measurements. Every quantity is converted by wert into the fixed unit of its column before
 * binding, so callers may pass any compatible unit. Both public entry points wrap the SQLException
 * from the private writers in a RuntimeException that names the measurement id. Rows are only
 * updated and never inserted, so an id with no row changes nothing.
 */
package luwa.marlin.qmeasurement.plugin.repository.sql;

import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.setNullableAmount;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.setNullableDouble;
import static luwa.marlin.qmeasurement.plugin.repository.sql.SQLHelpers.timestamp;
import static tech.units.indriya.unit.Units.METRE;
import static tech.units.indriya.unit.Units.METRE_PER_SECOND;
import static tech.units.indriya.unit.Units.SQUARE_METRE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.Unit;

import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.AbflussmessungErgebnisse;
import luwa.marlin.qmeasurement.domain.abflussmessung.Lotrechte;
import luwa.marlin.qmeasurement.domain.abflussmessung.LotrechteErgebnisse;
import luwa.marlin.qmeasurement.domain.abflussmessung.Punktmessung;
import luwa.marlin.qmeasurement.domain.abflussmessung.PunktmessungErgebnisse;
import luwa.marlin.qmeasurement.domain.repository.ErgebnisseSpeichernRepository;
import luwa.marlin.qmeasurement.domain.units.Units;

/**
 * Writes results into the result columns of am_abflussmessung, am_lotrechte and
 * am_lotrechte_messpunkt. It never commits, rolls back or closes the connection.
 */
public class SQLErgebnisseSpeichernRepository implements ErgebnisseSpeichernRepository {

  private final Connection connection;

  public SQLErgebnisseSpeichernRepository(Connection connection) {
    this.connection = connection;
  }

  @Override
  public void speichereErgebnisse(Abflussmessung berechneteAbflussmessung) {
    // A measurement without an id has no row to update, so this throws before any SQL runs.
    long abflussmessungsId = berechneteAbflussmessung.id()
        .orElseThrow(() -> new IllegalArgumentException("Ergebnisse einer Abflussmessung ohne Id"));
    try {
      // Measurement-level results are optional. Without them, only the vertical and point results
      // are written, so a partly computed measurement still stores what it has.
      if (berechneteAbflussmessung.ergebnisse().isPresent()) {
        schreibeAbflussmessungsErgebnisse(abflussmessungsId, berechneteAbflussmessung.ergebnisse().get());
      }
      schreibeLotrechtenErgebnisse(berechneteAbflussmessung);
    } catch (SQLException e) {
      throw new RuntimeException("Konnte Ergebnisse der Abflussmessung " + abflussmessungsId + " nicht speichern", e);
    }
  }

  /**
   * Unlike speichereErgebnisse, this needs only the id and a results object, and it leaves the
   * rows of verticals and points unchanged.
   */
  @Override
  public void speichereAbflussmessungsErgebnisse(long abflussmessungsId, AbflussmessungErgebnisse ergebnisse) {
    try {
      schreibeAbflussmessungsErgebnisse(abflussmessungsId, ergebnisse);
    } catch (SQLException e) {
      throw new RuntimeException("Konnte Ergebnisse der Abflussmessung " + abflussmessungsId + " nicht speichern", e);
    }
  }

  private void schreibeAbflussmessungsErgebnisse(long abflussmessungsId, AbflussmessungErgebnisse e)
      throws SQLException {
    // The 22nd placeholder is the id in the where clause, and the other 21 follow the column order
    // of the SQL. Adding a column therefore means renumbering every index after it.
    try (PreparedStatement st = connection.prepareStatement("update am_abflussmessung set q=?, a=?, v_m=?, vo_max=?, "
        + "vo_m=?, b=?, w_m=?, w_min=?, w_max=?, abflussspende=?, u=?, r_hy=?, h_max=?, p_manning_strickler=?, "
        + "berechnungsverfahren=?, methode_einpunkt=?, methode_zweipunkt=?, ergebnisse_importiert=?, "
        + "datum_berechnet=?, anteil_flaeche_erfasst=?, anteil_ueber_sohle_nicht_erfasst=? where id=?")) {
      st.setDouble(1, wert(e.abfluss(), Units.CUBIC_METRE_PER_SECOND));
      st.setDouble(2, wert(e.durchflussquerschnitt(), SQUARE_METRE));
      st.setDouble(3, wert(e.mittlereFließgeschwindigkeit(), METRE_PER_SECOND));
      st.setDouble(4, wert(e.maximaleOberflächengeschwindigkeit(), METRE_PER_SECOND));
      st.setDouble(5, wert(e.mittlereOberflächengeschwindigkeit(), METRE_PER_SECOND));
      st.setDouble(6, wert(e.wasserspiegelbreite(), METRE));
      // Water levels are stored in centimetres, not metres: a level of 1.25 m is written as 125.0.
      st.setDouble(7, wert(e.mittlererWasserstand(), MetricPrefix.CENTI(METRE)));
      st.setDouble(8, wert(e.minimalerWasserstand(), MetricPrefix.CENTI(METRE)));
      st.setDouble(9, wert(e.maximalerWasserstand(), MetricPrefix.CENTI(METRE)));
      // Only the specific discharge and the two area shares go through the nullable setters. Every
      // other quantity column calls wert directly on its value.
      setNullableAmount(st, 10, e.abflussspende(), Units.LITRE_PER_SECOND_PER_SQUARE_KILOMETRE);
      st.setDouble(11, wert(e.benetzterUmfang(), METRE));
      st.setDouble(12, wert(e.hydraulischerRadius(), METRE));
      st.setDouble(13, wert(e.maximaleTiefe(), METRE));
      st.setDouble(14, wert(e.profilwertNachManningStrickler(), Units.METRE_POW_8_DIV_3));
      st.setString(15, e.berechnungsverfahren());
      st.setString(16, e.methodeFürEinpunktmessungen());
      st.setString(17, e.methodeFürZweipunktmessungen());
      st.setBoolean(18, e.importiert());
      st.setTimestamp(19, timestamp(e.berechnungszeitpunkt()));
      setNullableDouble(st, 20, e.anteilFlächeErfasst());
      setNullableDouble(st, 21, e.anteilÜberSohleNichtErfasst());
      st.setLong(22, abflussmessungsId);
      st.executeUpdate();
    }
  }

  /**
   * Only verticals and points that are stored (have an id) and carry results are written.
   */
  private void schreibeLotrechtenErgebnisse(Abflussmessung abflussmessung) throws SQLException {
    // Each statement is prepared once and reused for every row through addBatch, so each table
    // receives a single batch instead of one round trip per row.
    try (PreparedStatement lotrechteSt = connection.prepareStatement("update am_lotrechte set h_korrigiert=?, "
        + "d_korrigiert=?, fv=?, vm=?, vo=?, vu=?, datum_berechnet=? where id=?");
        PreparedStatement punktSt = connection.prepareStatement("update am_lotrechte_messpunkt set h_korrigiert=?, "
            + "v_berechnet=?, datum_berechnet=? where id=?")) {
      for (Lotrechte<?> lotrechte : abflussmessung.lotrechten()) {
        if (lotrechte.id().isPresent() && lotrechte.ergebnisse().isPresent()) {
          LotrechteErgebnisse e = lotrechte.ergebnisse().get();
          lotrechteSt.setDouble(1, wert(e.korrigierteWassertiefe(), METRE));
          lotrechteSt.setDouble(2, wert(e.korrigierterAbstand(), METRE));
          lotrechteSt.setDouble(3, wert(e.geschwindigkeitsfläche(), Units.SQUARE_METRE_PER_SECOND));
          lotrechteSt.setDouble(4, wert(e.mittlereFließgeschwindigkeit(), METRE_PER_SECOND));
          setNullableAmount(lotrechteSt, 5, e.oberflächengeschwindigkeit(), METRE_PER_SECOND);
          setNullableAmount(lotrechteSt, 6, e.sohlgeschwindigkeit(), METRE_PER_SECOND);
          lotrechteSt.setTimestamp(7, timestamp(e.berechnungszeitpunkt()));
          lotrechteSt.setLong(8, lotrechte.id().get());
          lotrechteSt.addBatch();
        }
        // Points are visited even when their vertical was skipped. A stored point with results is
        // written although its vertical has no id or no results.
        for (Punktmessung punkt : lotrechte.punktmessungen()) {
          if (punkt.id().isPresent() && punkt.ergebnisse().isPresent()) {
            PunktmessungErgebnisse e = punkt.ergebnisse().get();
            punktSt.setDouble(1, wert(e.wassertiefe(), METRE));
            punktSt.setDouble(2, wert(e.fließgeschwindigkeit(), METRE_PER_SECOND));
            punktSt.setTimestamp(3, timestamp(e.berechnungszeitpunkt()));
            punktSt.setLong(4, punkt.id().get());
            punktSt.addBatch();
          }
        }
      }
      // addBatch only collects rows, so nothing reaches the database before these two calls. An
      // exception inside the loop leaves both batches unsent.
      lotrechteSt.executeBatch();
      punktSt.executeBatch();
    }
  }

  /** The number of the quantity in the unit of its column. */
  static <Q extends Quantity<Q>> double wert(Quantity<Q> menge, Unit<Q> einheit) {
    // to() rescales within one dimension, so 150 cm asked for in METRE gives 1.5. The shared type
    // parameter Q stops a length from being converted to a speed unit at compile time.
    return menge.to(einheit).getValue().doubleValue();
  }
}
