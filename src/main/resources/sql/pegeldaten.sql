-- Schema of the Pegeldaten database: own tables, their id sequences and the key lists with their rows.
-- H2 in Oracle mode; a database with the master-data stand-ins (user sa, the default of PEGELDATEN_DB_USER):
--   java -cp h2.jar org.h2.tools.RunScript -user sa -url 'jdbc:h2:./data/pegeldaten;MODE=Oracle;NON_KEYWORDS=OFFSET' -script src/main/resources/sql/pegeldaten.sql
--   java -cp h2.jar org.h2.tools.RunScript -user sa -url 'jdbc:h2:./data/pegeldaten;MODE=Oracle;NON_KEYWORDS=OFFSET' -script stubs/pegeldaten-stammdaten.sql
-- NON_KEYWORDS=OFFSET: am_eichgleichung_abschnitt has a column "offset".
-- Ids come from <table>_seq, named as a string so that "drop sequence"/"create sequence" (Importer,
-- MessorteZuMessquerschnitten) works and the ids restart, as with the insert triggers of Oracle.
-- No foreign keys: the Importer stores HYAP ids in reference columns for a while and deletes parents first.
-- Flags are NUMBER(1) (compared with =0/=1), times TIMESTAMP. Units as noted.

-- Measurements

create sequence am_abflussmessung_seq;
create table am_abflussmessung (
  id number(19) default nextval('am_abflussmessung_seq') primary key,
  messtellen_nr number(19),
  messtellen_namensraum_id number(19) default 0 not null,
  datum timestamp,
  pruefstatus number(10),
  qualitaet number(10),
  import_messprotokoll_id number(19),
  brueckenkorrektur_winkel number,           -- deg
  bemerkung varchar2(4000),
  incl_resttiefe number(1) default 0,
  datum_bearbeitet timestamp,
  messart number(10),
  nullpunktsverschiebung number default 0,   -- m
  vertikal_verdichtung number,               -- cm
  horizontal_verdichtung number,             -- cm
  -- results
  w_m number,                                -- cm
  w_min number,                              -- cm
  w_max number,                              -- cm
  q number,                                  -- m³/s
  a number,                                  -- m²
  v_m number,                                -- m/s
  vo_max number,                             -- m/s
  vo_m number,                               -- m/s
  b number,                                  -- m
  abflussspende number,                      -- l/(s·km²)
  u number,                                  -- m
  r_hy number,                               -- m
  h_max number,                              -- m
  p_manning_strickler number,                -- m^(8/3)
  berechnungsverfahren varchar2(100),
  methode_einpunkt varchar2(100),
  methode_zweipunkt varchar2(100),
  anteil_flaeche_erfasst number,
  anteil_ueber_sohle_nicht_erfasst number,
  datum_berechnet timestamp,
  ergebnisse_importiert number(1) default 0 not null
);

create sequence am_lotrechte_seq;
create table am_lotrechte (
  id number(19) default nextval('am_lotrechte_seq') primary key,
  abflussmessung_id number(19),
  lfd_nr number(10),
  typ varchar2(1),                           -- M Messung, P Peilung, U Uferpunkt
  messrichtung number(10),
  d number,                                  -- m
  w number,                                  -- m
  h_eingegeben number,                       -- m
  rauheit number,
  ausgeschlossen number(1) default 0,
  datum_bearbeitet timestamp,
  messart number(10),
  messfluegel_id number(19),
  zaehlgeraet_id number(19),
  sonde_id number(19),
  bediengeraet_id number(19),
  import_id number(19),
  abtriftwinkel_alpha number,                -- deg
  abtriftwinkel_beta number,                 -- deg
  aufhaengungsabstand number,                -- m
  -- results
  h_korrigiert number,                       -- m
  d_korrigiert number,                       -- m
  fv number,                                 -- m²/s
  vm number,                                 -- m/s
  vo number,                                 -- m/s
  vu number,                                 -- m/s
  datum_berechnet timestamp
);

create sequence am_lotrechte_messpunkt_seq;
create table am_lotrechte_messpunkt (
  id number(19) default nextval('am_lotrechte_messpunkt_seq') primary key,
  lotrechte_id number(19),
  tiefe_eingegeben number,                   -- m
  dauer number,                              -- s
  impulse number(10),
  omega_winkel number,                       -- deg
  v number,                                  -- m/s, entered (probe)
  datum_bearbeitet timestamp,
  import_id number(19),
  -- results
  h_korrigiert number,                       -- m
  v_berechnet number,                        -- m/s
  datum_berechnet timestamp
);

create sequence am_protokoll_seq;
create table am_protokoll (
  id number(19) default nextval('am_protokoll_seq') primary key,
  abflussmessung_id number(19),
  import_id number(19),
  dienststelle varchar2(400),
  messbeginn timestamp,
  messende timestamp,
  messtrupp varchar2(400),
  messtellen_nr number(19),
  messtellen_namensraum_id number(19) default 0 not null,
  messquerschnitt_id number(19),
  stelle number(10),
  andere_stelle varchar2(4000),
  messort varchar2(400),
  gewaesser varchar2(400),
  messart number(10),
  messdauer_s number,
  verkrautung number(10),
  entkrautet_bis_m_oberhalb number,
  entkrautet_bis_m_unterhalb number,
  wasserstand number(10),
  niederschlag number(10),
  vereisung_m_oberhalb number,
  vereisung_m_unterhalb number,
  eisdicke_cm number,
  windrichtung varchar2(100),                -- Importer: text, web: id of sl_am_windrichtung
  windgeschwindigkeit_m_pro_s number,
  temperatur_luft_celsius number,
  temperatur_wasser_celsius number,
  ufer_sohl_eigenschaften varchar2(4000),
  messrichtung_von_ufer number(10),
  wassertiefe_tiefenzaehlwerk number(10),
  messfluegel_id number(19),
  zaehlgeraet_id number(19),
  sonde_id number(19),
  bediengeraet_id number(19)
);

-- Devices

create sequence am_messfluegel_seq;
create table am_messfluegel (
  id number(19) default nextval('am_messfluegel_seq') primary key,
  import_id number(19),
  fluegelkoerper_id number(19),
  schaufel_id number(19),
  befestigung number(10),
  eichdatum timestamp,
  gueltig_von timestamp,
  gueltig_bis timestamp,
  resttiefe number,                          -- m
  eichgleichung_id number(19),
  bemerkung varchar2(4000)
);

create sequence am_eichgleichung_seq;
create table am_eichgleichung (
  id number(19) default nextval('am_eichgleichung_seq') primary key,
  import_id number(19),
  eichnummer varchar2(100),
  resttiefe number,                          -- m
  bemerkung varchar2(4000)
);

create sequence am_eichgleichung_abschnitt_seq;
create table am_eichgleichung_abschnitt (
  id number(19) default nextval('am_eichgleichung_abschnitt_seq') primary key,
  eichgleichung_id number(19),
  ende number,                               -- impulses/s, empty for the last section
  gradient number,
  offset number
);

create sequence am_fluegelkoerper_seq;
create table am_fluegelkoerper (
  id number(19) default nextval('am_fluegelkoerper_seq') primary key,
  import_id number(19),
  fluegelkoerper_nr varchar2(100),
  aufbewahrungsort varchar2(400),
  hersteller varchar2(100),
  typ varchar2(100),
  bezeichnung varchar2(100),
  baujahr timestamp,
  ausscheidedatum timestamp,
  bemerkung varchar2(4000)
);

create sequence am_schaufel_seq;
create table am_schaufel (
  id number(19) default nextval('am_schaufel_seq') primary key,
  import_id number(19),
  schaufel_nr varchar2(100),
  hersteller varchar2(100),
  aufbewahrungsort varchar2(400),
  vmin number,                               -- m/s
  vmax number,                               -- m/s
  impulse_pro_umdrehung number(10),
  schaufeldurchmesser number,                -- m
  schaufelsteigung number,                   -- m
  baujahr timestamp,
  ausscheidedatum timestamp,
  bemerkung varchar2(4000)
);

create sequence am_sonde_seq;
create table am_sonde (
  id number(19) default nextval('am_sonde_seq') primary key,
  import_id number(19),
  sonde_nr varchar2(100),
  hersteller varchar2(100),
  bezeichnung varchar2(100),
  aufbewahrungsort varchar2(400),
  typ varchar2(100),
  befestigung number(10),
  resttiefe number,                          -- cm (eel), raw HYAP value when imported
  vmin number,                               -- m/s
  vmax number,                               -- m/s
  pruefdatum timestamp,
  gueltig_bis timestamp,
  baujahr timestamp,
  ausscheidedatum timestamp,
  bemerkung varchar2(4000)
);

create sequence am_zaehlgeraet_seq;
create table am_zaehlgeraet (
  id number(19) default nextval('am_zaehlgeraet_seq') primary key,
  import_id number(19),
  zaehlgeraet_nr varchar2(100),
  hersteller varchar2(100),
  bezeichnung varchar2(100),
  aufbewahrungsort varchar2(400),
  auto_erfassung number(10),
  bemerkung varchar2(4000)
);

create sequence am_bediengeraet_seq;
create table am_bediengeraet (
  id number(19) default nextval('am_bediengeraet_seq') primary key,
  geraete_nr varchar2(100),
  hersteller varchar2(100),
  bezeichnung varchar2(100),
  aufbewahrungsort varchar2(400),
  auto_erfassung number(10),
  bemerkung varchar2(4000)
);

-- Local stations, namespaces, cross-sections, dry profiles

create sequence am_messtellen_namensraum_seq;
create table am_messtellen_namensraum (
  id number(19) default nextval('am_messtellen_namensraum_seq') primary key,
  name varchar2(400),
  user_id number(19)
);

create table am_messtellen_namensraum_rechte (
  messtellen_namensraum_id number(19),
  betreiber_id number(19)                    -- sl_organisationseinheit.organisationseinheit_nr
);

create sequence am_messtellen_lokal_seq;
create table am_messtellen_lokal (
  id number(19) default nextval('am_messtellen_lokal_seq') primary key,  -- station number
  messtellen_namensraum_id number(19),
  name varchar2(400),
  standort varchar2(400),
  gewaesser varchar2(400),
  betreiber varchar2(400),
  einzugsgebiet_oberirdisch number           -- km²
);

create sequence am_messquerschnitt_seq;
create table am_messquerschnitt (
  id number(19) default nextval('am_messquerschnitt_seq') primary key,
  messtellen_nr number(19),
  messtellen_namensraum_id number(19),
  name varchar2(400),
  stelle number(19)
);

create sequence am_trockenprofil_gueltigkeit_seq;
create table am_trockenprofil_gueltigkeit (
  id number(19) default nextval('am_trockenprofil_gueltigkeit_seq') primary key,
  messquerschnitt_id number(19),
  trockenprofil_name varchar2(400),
  gueltig_von timestamp,
  gueltig_bis timestamp
);

create table am_trockenprofil_verschiebung (
  trockenprofil_name varchar2(400) primary key,
  verschiebung number,                       -- m
  datum_bearbeitet timestamp
);

-- Deviation from the rating curve; fed from outside, may stay empty.
create table am_delta_q (
  abflussmessung_id number(19),
  abweichung_prozent number
);

-- Filter groups

create table am_filtergruppe (
  id number(10) primary key,
  name varchar2(400),
  farbe varchar2(100),
  beschreibung varchar2(4000),
  verknuepfung varchar2(20),
  reihenfolge number(10)
);

create table am_filtergruppe_pruefstatus (
  filtergruppe_id number(10),
  pruefstatus_id number(10)
);

create table am_filtergruppe_qualitaet (
  filtergruppe_id number(10),
  qualitaet_id number(10)
);

-- Key lists

create table sl_am_pruefstatus (id number(10) primary key, name varchar2(100), reihenfolge number(10));
create table sl_am_qualitaet (id number(10) primary key, name varchar2(100), reihenfolge number(10));
create table sl_zaehlgeraet_auto_erfassung (id number(10) primary key, name varchar2(100));
create table sl_befestigung (id number(10) primary key, name varchar2(100), messrichtung_vorauswahl number(10));
create table sl_am_windrichtung (id number(10) primary key, name varchar2(100));
create table sl_am_hersteller_messgeraet (id number(10) primary key, name varchar2(100));
create table sl_am_geraetename_sonde (id number(10) primary key, name varchar2(100));
create table sl_am_fluegelkoerper_typ (id number(10) primary key, name varchar2(100));
create table sl_am_fluegelkoerper_bez (id number(10) primary key, name varchar2(100));
create table sl_organisationseinheit (organisationseinheit_nr number(10) primary key, organisationseinheit varchar2(400));
create table sl_am_wasserstand (id number(10) primary key, name varchar2(100));

-- Rows of the key lists. Ids of Prufcfstatus, Qualitue4t, Wasserstand, AutomatischeErfassung as in their classes,
-- sl_befestigung ids as ImporterMappings.mountingId renumbers them (messrichtung_vorauswahl: 0 über Sohle,
-- 1 unter Wasserspiegel), names of the manufacturer, body and wind lists as ImporterMappings writes them.

insert into sl_am_pruefstatus values (1, 'ungeprüft', 1);
insert into sl_am_pruefstatus values (2, 'geprüft', 2);
insert into sl_am_pruefstatus values (3, 'unvollständige Eingabe', 3);

insert into sl_am_qualitaet values (1, 'Bewertung noch nicht vergeben', 1);
insert into sl_am_qualitaet values (2, 'gut', 2);
insert into sl_am_qualitaet values (3, 'befriedigend', 3);
insert into sl_am_qualitaet values (4, 'mangelhaft', 4);

insert into sl_zaehlgeraet_auto_erfassung values (1, 'nein');
insert into sl_zaehlgeraet_auto_erfassung values (2, 'ja');

insert into sl_befestigung values (1, 'Stange', 0);
insert into sl_befestigung values (2, 'Stange mit Fußplatte', 0);
insert into sl_befestigung values (3, 'Stange am Steg', 0);
insert into sl_befestigung values (4, 'Sondenstange', 0);
insert into sl_befestigung values (5, 'Seil mit Gewicht', 1);
insert into sl_befestigung values (6, 'Seilkrananlage', 1);
insert into sl_befestigung values (7, 'Brückenkran', 1);
insert into sl_befestigung values (8, 'Messwagen', 1);
insert into sl_befestigung values (9, 'Boot, Stange', 0);
insert into sl_befestigung values (10, 'Watstange', 0);
insert into sl_befestigung values (11, 'Boot, Seil', 1);
insert into sl_befestigung values (12, 'Schwimmkörper', 1);
insert into sl_befestigung values (13, 'Katamaran', 1);
insert into sl_befestigung values (14, 'Sonstige', 0);

insert into sl_am_windrichtung values (1, 'unbekannt');
insert into sl_am_windrichtung values (2, 'in Fließrichtung');
insert into sl_am_windrichtung values (3, 'gegen Fließrichtung');
insert into sl_am_windrichtung values (4, 'quer zur Fließrichtung');

insert into sl_am_hersteller_messgeraet values (1, 'Ott');
insert into sl_am_hersteller_messgeraet values (2, 'Seba');
insert into sl_am_hersteller_messgeraet values (3, 'RDI');
insert into sl_am_hersteller_messgeraet values (4, 'JBS');
insert into sl_am_hersteller_messgeraet values (5, 'Kisters');

insert into sl_am_geraetename_sonde values (1, 'ADC');
insert into sl_am_geraetename_sonde values (2, 'MID');
insert into sl_am_geraetename_sonde values (3, 'ADV');

insert into sl_am_fluegelkoerper_typ values (1, 'Flügel');
insert into sl_am_fluegelkoerper_typ values (2, 'Delphin');

insert into sl_am_fluegelkoerper_bez values (1, 'C2');
insert into sl_am_fluegelkoerper_bez values (2, 'C31');
insert into sl_am_fluegelkoerper_bez values (3, 'M1');
insert into sl_am_fluegelkoerper_bez values (4, 'F1');
insert into sl_am_fluegelkoerper_bez values (5, 'C20');
insert into sl_am_fluegelkoerper_bez values (6, 'C30');
insert into sl_am_fluegelkoerper_bez values (7, 'ADCP');

insert into sl_am_wasserstand values (1, 'fallend');
insert into sl_am_wasserstand values (2, 'steigend');
insert into sl_am_wasserstand values (3, 'Scheitel');
insert into sl_am_wasserstand values (4, 'gleichbleibend');
