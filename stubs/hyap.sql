-- Stand-in for the old HYAP source database (schema hyap, reached through the OHYD connection,
-- DataSources.ohydDataSource()). Only the tables and columns that the Importer and the Checker read,
-- with a few made-up rows: two current meters (body, propeller, calibration equation), a probe, two
-- counting devices and four measurements at the stations of stubs/pegeldaten-stammdaten.sql:
--   1001 station 192,  current meter, 6 verticals (one sounding without points), incl. rest depth
--   1002 station 3301, probe, 6 verticals (one sounding with points, which the Importer turns into a measurement)
--   1003 station 2412, no verticals (results taken from tsd_kennwert), under ice
--   1004 station 5870, no verticals, Q = 0 (no flow), area and width missing (-777)
-- Build (user sa, the default of OHYD_DB_USER):
--   java -cp h2.jar org.h2.tools.RunScript -user sa -url 'jdbc:h2:./data/ohyd;MODE=Oracle;NON_KEYWORDS=OFFSET' -script stubs/hyap.sql
-- Lengths in m, velocities in m/s, w_fl in cm; the codes are the ones ImporterMappings maps.

create schema hyap;

-- Devices

create table hyap.fluegelkoerper (
  ident_l number primary key,
  fnr_s varchar2(100),
  aufenthalt_s varchar2(400),
  hersteller_s varchar2(100),
  typ_s varchar2(100),
  bez_s varchar2(100),
  baujahr_dd date,
  ende_dd date
);
insert into hyap.fluegelkoerper values (11, 'FK-0815', 'Messlager Nord', 'OTT', 'Flügel', 'C 31', date '1998-01-01', null);
insert into hyap.fluegelkoerper values (12, 'FK-1204', 'Messlager Süd', 'Seba', 'Flügel', 'F1', date '2005-01-01', null);

create table hyap.schaufel (
  ident_l number primary key,
  snr_s varchar2(100),
  hersteller_s varchar2(100),
  aufenthalt_s varchar2(400),
  vbegin_fl number,
  vmax_fl number,
  schaufelsteigung_l number,                 -- impulses per revolution
  diameter_fl number,
  steigung_fl number,
  baujahr_dd date,
  ende_dd date
);
insert into hyap.schaufel values (21, 'S-3-125', 'Ott', 'Messlager Nord', 0.025, 5.0, 1, 0.125, 0.25, date '1998-01-01', null);
insert into hyap.schaufel values (22, 'S-2-080', 'Seba', 'Messlager Süd', 0.03, 3.0, 1, 0.08, 0.125, date '2005-01-01', null);

-- Current meter (body + propeller) and its calibration equation: v = gradient * n + offset, n in impulses/s,
-- the section i ends at knick_i.
create table hyap.mfkkennzeichen (
  ident_l number primary key,
  fk_id_l number,
  s_id_l number,
  befestigung_l number,
  prdate_dd date,
  gueltigende_dd date,
  resttiefe_fl number,
  mfk_c varchar2(100),
  knicke_l number,
  knick1_fl number, knick2_fl number, knick3_fl number, knick4_fl number,
  gradient1_fl number, gradient2_fl number, gradient3_fl number, gradient4_fl number, gradient5_fl number,
  offset1_fl number, offset2_fl number, offset3_fl number, offset4_fl number, offset5_fl number
);
insert into hyap.mfkkennzeichen values (31, 11, 21, 1, date '2015-03-10', date '2025-03-10', 0.05, '0815-3-125', 1,
  0.68, null, null, null, 0.2460, 0.2580, null, null, null, 0.0120, 0.0038, null, null, null);
insert into hyap.mfkkennzeichen values (32, 12, 22, 11, date '2016-05-02', date '2026-05-02', 0.04, '1204-2-080', 0,
  null, null, null, null, 0.1270, null, null, null, null, 0.0150, null, null, null, null);

create table hyap.sonde (
  ident_l number primary key,
  sonr_s varchar2(100),
  hersteller_s varchar2(100),
  bez_s varchar2(100),
  aufenthalt_s varchar2(400),
  type_s varchar2(100),
  befestigung_l number,
  resttiefe_fl number,
  vmin_fl number,
  vmax_fl number,
  prdate_dd date,
  gueltigende_dd date,
  baujahr date,
  ende_dd date
);
insert into hyap.sonde values (41, 'SO-17', 'OTT', 'ADC', 'Messlager Nord', 'MID', 3, 5, 0.0, 3.0,
  date '2019-02-01', date '2024-02-01', date '2012-01-01', null);

create table hyap.zaehler (
  ident_l number primary key,
  znr_s varchar2(100),
  zhersteller_s varchar2(100),
  zbez_s varchar2(100),
  aufenthalt_s varchar2(400),
  mart_l number                              -- automatic recording 0/1
);
insert into hyap.zaehler values (51, 'Z-400', 'Ott', 'Z400', 'Messlager Nord', 0);
insert into hyap.zaehler values (52, 'Z-31', 'seba', 'Z31', 'Messlager Süd', 1);

-- Device sets as used in the verticals
create table hyap.messgeraet (
  ident_l number primary key,
  mfkkennzeichen_l number,
  zaehler_id_l number,
  sonden_id_l number
);
insert into hyap.messgeraet values (61, 31, 51, null);
insert into hyap.messgeraet values (62, 32, 52, null);
insert into hyap.messgeraet values (63, null, null, 41);

-- Stations and time series

create table hyap.meros_kopf (
  mk_id number primary key,
  mk_mst number                              -- station number
);
insert into hyap.meros_kopf values (501, 192);
insert into hyap.meros_kopf values (502, 3301);
insert into hyap.meros_kopf values (503, 2412);
insert into hyap.meros_kopf values (504, 5870);

create table hyap.ts_timeseries (
  ident number primary key,
  meros_kopf_id number
);
insert into hyap.ts_timeseries values (701, 501);
insert into hyap.ts_timeseries values (702, 502);
insert into hyap.ts_timeseries values (703, 503);
insert into hyap.ts_timeseries values (704, 504);

-- Measurements

create table hyap.messprotokoll (
  ident_l number primary key,
  datim_dt date,
  br_korrektur_fl number,
  bemerkung_s varchar2(4000),
  inclresttiefe_l number,
  mtrupp_s varchar2(400),
  mpprofil_si number,
  beschufer_s varchar2(4000),
  messmethod_l number,
  ptime_l number,
  verkr_si number,
  entrkro_fl number,
  entkru_fl number,
  rising_si number,
  nieder_l number,
  wsplageob_d number,
  wsplageun_d number,
  icethickness_fl number,
  windr_l number,
  winds_fl number,
  lufttemp_fl number,
  beschsohle_s varchar2(4000),
  mess_si number
);
insert into hyap.messprotokoll values (1001, timestamp '2019-05-14 09:30:00', 0, 'Messung vom Steg', 1, 'Becker/Hahn',
  3, null, 1, 30, 2, null, null, 3, 0, null, null, null, 1, 1.5, 14.5, 'Kiessohle', 0);
insert into hyap.messprotokoll values (1002, timestamp '2020-03-03 13:10:00', 0, null, 0, 'Vogt/Seidel',
  4, null, 1, 40, 1, 5.0, 10.0, 0, 1, null, null, null, 3, 3.0, 6.0, 'Sand, teils verschlammt', 1);
insert into hyap.messprotokoll values (1003, timestamp '2018-01-23 10:00:00', 0, 'Eisdecke, Messung durch Bohrlöcher', null, 'Becker',
  6, null, 2, 60, null, null, null, 3, 3, 20.0, 35.0, 8.0, 0, 0.5, -4.5, null, 0);
insert into hyap.messprotokoll values (1004, timestamp '2018-08-28 11:00:00', 0, 'Kein Abfluss', 0, 'Hahn',
  0, 'ca. 50 m unterhalb des Pegels', 0, 0, 5, null, null, 3, 0, null, null, null, 2, 0.0, 24.0, 'Sohle bewachsen', 0);

-- Characteristic values (results) of the measurements; state_l 2 = checked, values < -700 = missing
create table hyap.tsd_kennwert (
  protocol_l number,
  tstamp_ts timestamp,
  state_l number,
  timeseries_l number,
  q_fl number,                               -- m³/s
  v_fl number,                               -- m/s
  w_fl number,                               -- cm
  a_fl number,                               -- m²
  width_fl number,                           -- m
  depth_fl number,                           -- m, mean depth
  size_fl number,                            -- km², catchment area
  flowarea_fl number                         -- m², flow area
);
insert into hyap.tsd_kennwert values (1001, timestamp '2019-05-14 09:30:00', 2, 701, 1.57, 0.395, 62, 3.98, 7.5, 0.53, 48.3, 3.98);
insert into hyap.tsd_kennwert values (1002, timestamp '2020-03-03 13:10:00', 2, 702, 7.45, 0.634, 148, 11.74, 13.0, 0.90, 312.0, 11.74);
insert into hyap.tsd_kennwert values (1003, timestamp '2018-01-23 10:00:00', 2, 703, 0.84, 0.410, 35, 2.05, 5.2, 0.39, 21.7, 2.05);
insert into hyap.tsd_kennwert values (1004, timestamp '2018-08-28 11:00:00', 1, 704, 0, 0, 8, -777, -777, -777, 86.5, -777);

-- Verticals: kindoflot_l 1 bank point, 2 measurement, 3 sounding; plage_l 0 heights above bed,
-- 1 depths below surface; mart_l = Messart id (1 multi-point); valid_si 2 = excluded;
-- messfluegel_id_l -> messgeraet.ident_l; wstandbezug_fl = water level at the staff gauge (m).
create table hyap.lotrechte (
  ident_l number primary key,
  mprot_id_l number,
  lotrechte_nr_l number,
  astandnull_fl number,
  lottiefe_fl number,
  bodenwert_fl number,
  plage_l number,
  kindoflot_l number,
  mart_l number,
  messfluegel_id_l number,
  wstandbezug_fl number,
  valid_si number,
  alpha_fl number,
  beta_fl number,
  aufh_abst_fl number,
  datim_dt date
);
insert into hyap.lotrechte values (2001, 1001, 1, 0.50, 0.00, 0.5, 0, 1, 1, 61, 0.62, 1, null, null, null, timestamp '2019-05-14 09:32:00');
insert into hyap.lotrechte values (2002, 1001, 2, 2.00, 0.50, 0.5, 0, 2, 1, 61, 0.62, 1, null, null, null, timestamp '2019-05-14 09:40:00');
insert into hyap.lotrechte values (2003, 1001, 3, 3.50, 0.65, 0.5, 0, 3, 1, 61, 0.62, 1, null, null, null, timestamp '2019-05-14 09:47:00');
insert into hyap.lotrechte values (2004, 1001, 4, 5.00, 0.75, 0.5, 0, 2, 1, 61, 0.62, 1, null, null, null, timestamp '2019-05-14 09:55:00');
insert into hyap.lotrechte values (2005, 1001, 5, 6.50, 0.55, 0.5, 0, 2, 1, 61, 0.63, 1, null, null, null, timestamp '2019-05-14 10:06:00');
insert into hyap.lotrechte values (2006, 1001, 6, 8.00, 0.00, 0.5, 0, 1, 1, 61, 0.63, 1, null, null, null, timestamp '2019-05-14 10:12:00');
insert into hyap.lotrechte values (2011, 1002, 1, 1.00, 0.00, 0.5, 1, 1, 1, 63, 1.48, 1, null, null, null, timestamp '2020-03-03 13:12:00');
insert into hyap.lotrechte values (2012, 1002, 2, 3.00, 0.90, 0.5, 1, 2, 1, 63, 1.48, 1, null, null, null, timestamp '2020-03-03 13:20:00');
insert into hyap.lotrechte values (2013, 1002, 3, 6.00, 1.30, 0.5, 1, 2, 1, 63, 1.48, 1, null, null, null, timestamp '2020-03-03 13:31:00');
insert into hyap.lotrechte values (2014, 1002, 4, 9.00, 1.20, 0.5, 1, 3, 1, 63, 1.47, 1, null, null, null, timestamp '2020-03-03 13:42:00');
insert into hyap.lotrechte values (2015, 1002, 5, 12.00, 0.80, 0.5, 1, 2, 1, 63, 1.47, 1, null, null, null, timestamp '2020-03-03 13:53:00');
insert into hyap.lotrechte values (2016, 1002, 6, 14.00, 0.00, 0.5, 1, 1, 1, 63, 1.47, 1, null, null, null, timestamp '2020-03-03 14:01:00');

-- Point measurements: tiefe_fl as given by plage_l of the vertical; dauer_fl s; impuls_fl counted
-- impulses (current meter); v_fl m/s (measured by the probe, calculated by HYAP for current meters).
create table hyap.punktmesswert (
  ident_l number primary key,
  lotrechten_id_l number,
  tiefe_fl number,
  dauer_fl number,
  impuls_fl number,
  winkel_fl number,
  messfluegel_id_l number,
  v_fl number
);
insert into hyap.punktmesswert values (3001, 2002, 0.10, 30, 32, null, 61, 0.279);
insert into hyap.punktmesswert values (3002, 2002, 0.25, 30, 41, null, 61, 0.356);
insert into hyap.punktmesswert values (3003, 2002, 0.40, 30, 46, null, 61, 0.399);
insert into hyap.punktmesswert values (3004, 2004, 0.10, 30, 40, null, 61, 0.348);
insert into hyap.punktmesswert values (3005, 2004, 0.30, 30, 53, null, 61, 0.460);
insert into hyap.punktmesswert values (3006, 2004, 0.50, 30, 60, null, 61, 0.520);
insert into hyap.punktmesswert values (3007, 2004, 0.65, 30, 62, null, 61, 0.537);
insert into hyap.punktmesswert values (3008, 2005, 0.10, 30, 31, null, 61, 0.270);
insert into hyap.punktmesswert values (3009, 2005, 0.30, 30, 41, null, 61, 0.356);
insert into hyap.punktmesswert values (3010, 2005, 0.45, 30, 45, null, 61, 0.391);
insert into hyap.punktmesswert values (3011, 2012, 0.15, 40, null, null, 63, 0.62);
insert into hyap.punktmesswert values (3012, 2012, 0.45, 40, null, null, 63, 0.55);
insert into hyap.punktmesswert values (3013, 2012, 0.75, 40, null, null, 63, 0.41);
insert into hyap.punktmesswert values (3014, 2013, 0.20, 40, null, null, 63, 0.84);
insert into hyap.punktmesswert values (3015, 2013, 0.65, 40, null, null, 63, 0.76);
insert into hyap.punktmesswert values (3016, 2013, 1.05, 40, null, null, 63, 0.58);
insert into hyap.punktmesswert values (3017, 2014, 0.20, 40, null, null, 63, 0.80);
insert into hyap.punktmesswert values (3018, 2014, 0.60, 40, null, null, 63, 0.72);
insert into hyap.punktmesswert values (3019, 2014, 0.95, 40, null, null, 63, 0.55);
insert into hyap.punktmesswert values (3020, 2015, 0.15, 40, null, null, 63, 0.55);
insert into hyap.punktmesswert values (3021, 2015, 0.40, 40, null, null, 63, 0.49);
insert into hyap.punktmesswert values (3022, 2015, 0.65, 40, null, null, 63, 0.37);
