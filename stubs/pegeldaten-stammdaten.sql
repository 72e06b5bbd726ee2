-- Stand-in for the master data that the production Oracle database of Pegeldaten provides as views and
-- that this program only reads: the gauging stations (v_pegeldaten, the default of STAMMDATEN_PEGELDATEN_VIEW),
-- their operators (v_pegeldaten_betreiber), the gauge zeros (v_pegelnullpunkt, the default of
-- STAMMDATEN_PEGELNULLPUNKT_VIEW), the organisational units, and the GPRO dry-profile points as the
-- development table TEST_GPRO_TROCKENPROFIL (production: gpro.gpr_qtool_ppunkte_v@sde_geo_read).
-- Plain tables stand in for the views. Stations and profiles are made up.
-- It also fills two tables of the schema that this program reads and never writes: the filter groups of the
-- measurement lists (am_filtergruppe with its link tables) and the deviations of measurements from the rating
-- curve (am_delta_q). Both are made up; the deviations belong to the measurements 1 to 3 that the Importer
-- makes from stubs/hyap.sql.
-- Run after src/main/resources/sql/pegeldaten.sql on the same database (URL with MODE=Oracle;NON_KEYWORDS=OFFSET).

create table v_pegeldaten (
  messtellen_nr number(19) primary key,
  name varchar2(400),
  standort varchar2(400),
  gewaesser varchar2(400),
  gwb_nr number(10),                         -- operator, see v_pegeldaten_betreiber
  einzugsgebiet_oberirdisch number,          -- km²
  messnetz varchar2(100)
);
insert into v_pegeldaten values (192, 'Auental', 'Auental, Steg unterhalb der Mühle', 'Wiesbach', 11, 48.3, 'Landesmessnetz');
insert into v_pegeldaten values (3301, 'Mühlhausen', 'Mühlhausen, Straßenbrücke', 'Lindenach', 12, 312.0, 'Landesmessnetz');
insert into v_pegeldaten values (2412, 'Kronberg', 'Kronberg, Pegelhaus', 'Erlenbach', 11, 21.7, 'Landesmessnetz');
insert into v_pegeldaten values (5870, 'Talheim', 'Talheim, Ortsausgang', 'Sandbach', 13, 86.5, 'Sondermessnetz');

create table v_pegeldaten_betreiber (
  gwb_nr number(10) primary key,
  gwb_langname varchar2(400)
);
insert into v_pegeldaten_betreiber values (11, 'Gewässerdirektion Nord');
insert into v_pegeldaten_betreiber values (12, 'Gewässerdirektion Süd');
insert into v_pegeldaten_betreiber values (13, 'Wasserwirtschaftsamt Talheim');

-- The operators as organisational units, with whom local databases can be shared.
insert into sl_organisationseinheit values (11, 'Gewässerdirektion Nord');
insert into sl_organisationseinheit values (12, 'Gewässerdirektion Süd');
insert into sl_organisationseinheit values (13, 'Wasserwirtschaftsamt Talheim');

create table v_pegelnullpunkt (
  messtellen_nr number(19),
  pegelnullpunkt number,                     -- m NN
  gueltig_von timestamp,
  gueltig_bis timestamp
);
insert into v_pegelnullpunkt values (192, 111.50, timestamp '1960-01-01 00:00:00', null);
insert into v_pegelnullpunkt values (3301, 84.20, timestamp '1955-01-01 00:00:00', null);
insert into v_pegelnullpunkt values (2412, 203.75, timestamp '1972-01-01 00:00:00', null);
insert into v_pegelnullpunkt values (5870, 146.10, timestamp '1981-01-01 00:00:00', null);

-- Points of the surveyed dry profiles: abstand in m from the left bank, hoehe in m NN.
create table test_gpro_trockenprofil (
  messtellen_nr number(19),
  trockenprofil_id varchar2(400),            -- profile name (am_trockenprofil_gueltigkeit.trockenprofil_name)
  beschreibung varchar2(4000),
  aufnahmedatum timestamp,
  teilprofil_nr number(10),
  messquerschnitt varchar2(400),
  punkt_nr number(10),
  punkt_typ varchar2(100),
  abstand number,
  hoehe number
);
insert into test_gpro_trockenprofil values (192, '192-2015', 'Pegelprofil am Steg', timestamp '2015-06-10 00:00:00', 1, 'Steg', 1, 'Oberkante', 0.00, 113.20);
insert into test_gpro_trockenprofil values (192, '192-2015', 'Pegelprofil am Steg', timestamp '2015-06-10 00:00:00', 1, 'Steg', 2, 'Böschung', 0.50, 112.12);
insert into test_gpro_trockenprofil values (192, '192-2015', 'Pegelprofil am Steg', timestamp '2015-06-10 00:00:00', 1, 'Steg', 3, 'Sohle', 2.00, 111.57);
insert into test_gpro_trockenprofil values (192, '192-2015', 'Pegelprofil am Steg', timestamp '2015-06-10 00:00:00', 1, 'Steg', 4, 'Sohle', 3.50, 111.42);
insert into test_gpro_trockenprofil values (192, '192-2015', 'Pegelprofil am Steg', timestamp '2015-06-10 00:00:00', 1, 'Steg', 5, 'Sohle', 5.00, 111.32);
insert into test_gpro_trockenprofil values (192, '192-2015', 'Pegelprofil am Steg', timestamp '2015-06-10 00:00:00', 1, 'Steg', 6, 'Sohle', 6.50, 111.52);
insert into test_gpro_trockenprofil values (192, '192-2015', 'Pegelprofil am Steg', timestamp '2015-06-10 00:00:00', 1, 'Steg', 7, 'Böschung', 8.00, 112.12);
insert into test_gpro_trockenprofil values (192, '192-2015', 'Pegelprofil am Steg', timestamp '2015-06-10 00:00:00', 1, 'Steg', 8, 'Oberkante', 8.60, 113.10);
insert into test_gpro_trockenprofil values (192, '192-2021', 'Pegelprofil am Steg nach dem Hochwasser', timestamp '2021-09-02 00:00:00', 1, 'Steg', 1, 'Oberkante', 0.00, 113.18);
insert into test_gpro_trockenprofil values (192, '192-2021', 'Pegelprofil am Steg nach dem Hochwasser', timestamp '2021-09-02 00:00:00', 1, 'Steg', 2, 'Böschung', 0.70, 112.12);
insert into test_gpro_trockenprofil values (192, '192-2021', 'Pegelprofil am Steg nach dem Hochwasser', timestamp '2021-09-02 00:00:00', 1, 'Steg', 3, 'Sohle', 2.00, 111.49);
insert into test_gpro_trockenprofil values (192, '192-2021', 'Pegelprofil am Steg nach dem Hochwasser', timestamp '2021-09-02 00:00:00', 1, 'Steg', 4, 'Sohle', 3.50, 111.30);
insert into test_gpro_trockenprofil values (192, '192-2021', 'Pegelprofil am Steg nach dem Hochwasser', timestamp '2021-09-02 00:00:00', 1, 'Steg', 5, 'Sohle', 5.00, 111.26);
insert into test_gpro_trockenprofil values (192, '192-2021', 'Pegelprofil am Steg nach dem Hochwasser', timestamp '2021-09-02 00:00:00', 1, 'Steg', 6, 'Sohle', 6.50, 111.47);
insert into test_gpro_trockenprofil values (192, '192-2021', 'Pegelprofil am Steg nach dem Hochwasser', timestamp '2021-09-02 00:00:00', 1, 'Steg', 7, 'Böschung', 7.90, 112.12);
insert into test_gpro_trockenprofil values (192, '192-2021', 'Pegelprofil am Steg nach dem Hochwasser', timestamp '2021-09-02 00:00:00', 1, 'Steg', 8, 'Oberkante', 8.60, 113.05);

-- Filter groups: "Offen" keeps the unchecked and incomplete measurements, "Geprüft" the checked ones that are
-- good or not yet rated (so measurement 1 at station 192 after the Importer).
insert into am_filtergruppe values (1, 'Geprüft', '#2e7d32', 'geprüft, gut oder noch nicht bewertet', 'und', 2);
insert into am_filtergruppe values (2, 'Offen', '#c62828', null, 'oder', 1);
insert into am_filtergruppe_pruefstatus values (1, 2);
insert into am_filtergruppe_qualitaet values (1, 1);
insert into am_filtergruppe_qualitaet values (1, 2);
insert into am_filtergruppe_pruefstatus values (2, 1);
insert into am_filtergruppe_pruefstatus values (2, 3);

-- Deviations from the rating curve in percent; measurement 3 has none.
insert into am_delta_q values (1, 4.2);
insert into am_delta_q values (2, -7.5);
insert into am_delta_q values (3, null);
