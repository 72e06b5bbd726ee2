package luwa.marlin.qmeasurement.plugin.repository.sql;

import static javax.measure.MetricPrefix.CENTI;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static tech.units.indriya.unit.Units.METRE;
import static tech.units.indriya.unit.Units.METRE_PER_SECOND;

import java.sql.Connection;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;

import javax.measure.Quantity;
import javax.measure.Unit;

import org.junit.jupiter.api.Test;

import luwa.marlin.eel.plugin.repository.sql.SQLMessgerue4tSpeichernRepository;
import luwa.marlin.qmeasurement.domain.abflussmessung.TimeZone;
import luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten.Messrichtung;
import luwa.marlin.qmeasurement.domain.messgerue4te.Bediengerue4t;
import luwa.marlin.qmeasurement.domain.messgerue4te.Eichgleichung;
import luwa.marlin.qmeasurement.domain.messgerue4te.EichgleichungsAbschnitt;
import luwa.marlin.qmeasurement.domain.messgerue4te.Flufcgelkuf6rper;
import luwa.marlin.qmeasurement.domain.messgerue4te.Messflufcgel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Schaufel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Sonde;
import luwa.marlin.qmeasurement.domain.messgerue4te.Zue4hlgerue4t;
import luwa.marlin.qmeasurement.domain.messgerue4te.schlufcssellisten.AutomatischeErfassung;
import luwa.marlin.qmeasurement.domain.messgerue4te.schlufcssellisten.Befestigung;
import luwa.marlin.qmeasurement.domain.messstelle.MessstellenVerweis;

import tech.units.indriya.quantity.Quantities;

class SQLMessgerue4teRepositoryTest {

  private static final ZonedDateTime EICHDATUM = ZonedDateTime.of(2020, 3, 1, 10, 30, 0, 0, TimeZone.timeZoneMEZ);

  private static <Q extends Quantity<Q>> double in(Quantity<Q> wert, Unit<Q> einheit) {
    return wert.to(einheit).getValue().doubleValue();
  }

  private static long speichereMessflügel(SQLMessgerue4tSpeichernRepository speichern, String eichnummer) throws Exception {
    long eichgleichungsId = speichern.speichereEichgleichung(new Eichgleichung(Optional.empty(), eichnummer,
        Quantities.getQuantity(4, CENTI(METRE)), List.of(
            new EichgleichungsAbschnitt(Optional.empty(), Optional.of(1.2), 0.25, 0.01),
            new EichgleichungsAbschnitt(Optional.empty(), Optional.empty(), 0.26, 0.0)), "geeicht"));
    return speichern.speichereMessflügel(new Messflufcgel(Optional.empty(), 5, 6, new Befestigung(5), EICHDATUM,
        Optional.empty(), Optional.of(EICHDATUM.plusYears(2)), Quantities.getQuantity(4, CENTI(METRE)), "", eichgleichungsId));
  }

  @Test
  void liestMessflügelMitEichgleichungUndBefestigungWieGespeichert() throws Exception {
    try (Connection connection = TestDatenbank.erstelle("messgeraete_fluegel")) {
      long id = speichereMessflügel(new SQLMessgerue4tSpeichernRepository(connection), "E-17");
      var repository = new SQLMessgerue4teRepository(connection);

      Messflufcgel messflügel = repository.messflügel(id).get();
      assertEquals(EICHDATUM, messflügel.eichdatum());
      assertEquals(Optional.empty(), messflügel.gültigVon());
      assertEquals(Optional.of(EICHDATUM.plusYears(2)), messflügel.gültigBis());
      assertEquals(0.04, in(messflügel.resttiefe(), METRE), 1e-9);
      assertEquals("", messflügel.bemerkung());
      assertEquals(Optional.of("Seil mit Gewicht"), messflügel.befestigung().name());
      assertEquals(Messrichtung.unterWasserspiegel, messflügel.befestigung().standardMessrichtung());

      Eichgleichung eichgleichung = repository.eichgleichungFürMessflügel(id).get();
      assertEquals(messflügel.eichgleichungsId(), eichgleichung.id().get());
      assertEquals("E-17", eichgleichung.eichnummer());
      assertEquals(0.04, in(eichgleichung.resttiefe(), METRE), 1e-9);
      assertEquals(Optional.of(1.2), eichgleichung.abschnitte().get(0).ende());
      assertEquals(0.01, eichgleichung.abschnitte().get(0).versatzY());
      assertEquals(Optional.empty(), eichgleichung.abschnitte().get(1).ende());
      assertEquals(0.26, eichgleichung.abschnitte().get(1).steigung());

      assertEquals(Optional.of(id), repository.messflügelFürEichnummer("E-17").get().id());
      assertEquals(Optional.of(id), repository.messflügelFürEichgleichung(eichgleichung.id().get()).get().id());
      assertEquals(eichgleichung.id(), repository.eichgleichungFürEichnummer("E-17").get().id());
      assertEquals(Optional.empty(), repository.messflügelFürEichnummer("E-99"));
      assertEquals(1, repository.messflügel().size());
      assertEquals(1, repository.eichgleichungen().size());
    }
  }

  @Test
  void liestDieÜbrigenGeräteInDenEinheitenDesSpeicherns() throws Exception {
    try (Connection connection = TestDatenbank.erstelle("messgeraete_uebrige")) {
      var speichern = new SQLMessgerue4tSpeichernRepository(connection);
      long sondenId = speichern.speichereSonde(new Sonde(Optional.empty(), "S-1", "Seba", "Sonde", "Lager", "ADCP",
          Optional.empty(), Quantities.getQuantity(0.35, METRE), Optional.empty(),
          Optional.of(Quantities.getQuantity(4, METRE_PER_SECOND)), Optional.of(EICHDATUM), Optional.empty(),
          Optional.empty(), Optional.empty(), "neu"));
      long schaufelId = speichern.speichereSchaufel(new Schaufel(Optional.empty(), "P-2", "Ott", "Lager",
          Optional.of(Quantities.getQuantity(0.025, METRE_PER_SECOND)), Optional.empty(), 2,
          Quantities.getQuantity(125, CENTI(METRE)), Quantities.getQuantity(0.25, METRE), Optional.of(EICHDATUM),
          Optional.empty(), ""));
      long körperId = speichern.speichereFlügelkörper(new Flufcgelkuf6rper(Optional.empty(), "F-3", "Lager", "Ott",
          "Flügel", "C31", Optional.empty(), Optional.of(EICHDATUM), ""));
      long zählgerätId = speichern.speichereZählgerät(new Zue4hlgerue4t(Optional.empty(), "Z-4", "Ott", "Z400",
          "Lager", new AutomatischeErfassung(2), ""));
      long bediengerätId = speichern.speichereBediengerät(new Bediengerue4t(Optional.empty(), "B-5", "Seba", "B1",
          "Lager", new AutomatischeErfassung(1), "alt"));
      var repository = new SQLMessgerue4teRepository(connection);

      Sonde sonde = repository.sondeFürSondenNummer("S-1").get();
      assertEquals(Optional.of(sondenId), sonde.id());
      assertEquals(0.35, in(sonde.resttiefe(), METRE), 1e-9);
      assertEquals(Optional.empty(), sonde.befestigung());
      assertEquals(Optional.empty(), sonde.vmin());
      assertEquals(4.0, in(sonde.vmax().get(), METRE_PER_SECOND), 1e-9);
      assertEquals(Optional.of(EICHDATUM), sonde.prüfdatum());

      Schaufel schaufel = repository.schaufel(schaufelId).get();
      assertEquals(0.025, in(schaufel.vmin().get(), METRE_PER_SECOND), 1e-9);
      assertEquals(Optional.empty(), schaufel.vmax());
      assertEquals(1.25, in(schaufel.schaufeldurchmesser(), METRE), 1e-9);
      assertEquals(2, schaufel.impulseProUmdrehung());

      assertEquals("C31", repository.flügelkörper(körperId).get().bezeichnung());
      assertEquals(Optional.of(EICHDATUM), repository.flügelkörper(körperId).get().ausscheidedatum());
      assertEquals(Optional.of(zählgerätId), repository.zählgerätFürZählgeräteNummer("Z-4").get().id());
      assertEquals("ja", repository.zählgerät(zählgerätId).get().automatischeErfassung().nameOrEmpty());
      assertEquals("nein", repository.bediengerät(bediengerätId).get().automatischeErfassung().nameOrEmpty());
      assertEquals("B-5", repository.bediengeräte().get(0).gerätenummer());
      assertEquals(List.of(1, 1, 1, 1), List.of(repository.sonden().size(), repository.schaufeln().size(),
          repository.flügelkörper().size(), repository.zählgeräte().size()));
    }
  }

  @Test
  void nenntDieInMessungenDerMessstelleVerwendetenEichgleichungen() throws Exception {
    try (Connection connection = TestDatenbank.erstelle("messgeraete_verwendet")) {
      var speichern = new SQLMessgerue4tSpeichernRepository(connection);
      long verwendet = speichereMessflügel(speichern, "E-1");
      long woanders = speichereMessflügel(speichern, "E-2");
      speichereMessflügel(speichern, "E-3");
      // Measurement 1 at station 192 of the main database, measurement 2 at local station 192 of namespace 4.
      SQLHelpers.executeStatement(connection, "insert into am_abflussmessung (id, messtellen_nr) values (1, 192)");
      SQLHelpers.executeStatement(connection, "insert into am_abflussmessung (id, messtellen_nr, messtellen_namensraum_id) values (2, 192, 4)");
      SQLHelpers.executeStatement(connection, "insert into am_lotrechte (abflussmessung_id, messfluegel_id) values (1, " + verwendet + ")");
      SQLHelpers.executeStatement(connection, "insert into am_lotrechte (abflussmessung_id, messfluegel_id) values (1, " + verwendet + ")");
      SQLHelpers.executeStatement(connection, "insert into am_lotrechte (abflussmessung_id, messfluegel_id) values (2, " + woanders + ")");

      List<Eichgleichung> eichgleichungen = new SQLMessgerue4teRepository(connection)
          .verwendeteEichgleichungen(MessstellenVerweis.inHauptDatenbank(192));

      assertEquals(List.of("E-1"), eichgleichungen.stream().map(Eichgleichung::eichnummer).toList());
    }
  }
}
