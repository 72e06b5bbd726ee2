#!/usr/bin/env bash
# Builds the H2 stand-in databases under ./data afresh: pegeldaten (schema and key lists of
# src/main/resources/sql/pegeldaten.sql plus the master data of stubs/pegeldaten-stammdaten.sql) and
# ohyd (the HYAP stand-in stubs/hyap.sql). Their URLs are the defaults of PEGELDATEN_DB_URL and OHYD_DB_URL.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf data
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
run() {
  java -cp "$(cat target/classpath.txt)" org.h2.tools.RunScript -user sa -url "jdbc:h2:./data/$1;MODE=Oracle;NON_KEYWORDS=OFFSET" -script "$2"
}
run pegeldaten src/main/resources/sql/pegeldaten.sql
run pegeldaten stubs/pegeldaten-stammdaten.sql
run ohyd stubs/hyap.sql
