#!/usr/bin/env bash
# Starts a PostgreSQL server on this machine for the perf-download collector test and makes its
# database: a role, pg_stat_statements and auto_explain writing JSON plans to the csvlog, and one table.
# Then the server's database abdb as the README's recipe prepares it: PostGIS, unaccent, English
# messages, timeouts off, and the stand-ins for PostgreSQL 10 and PostGIS 2 (stubs/postgresql).
set -euo pipefail
command -v pg_ctlcluster >/dev/null || { apt-get update -qq && apt-get install -y -qq postgresql >/dev/null; }
ver=$(ls /etc/postgresql | sort -n | tail -1)
[ -f /usr/share/postgresql/$ver/extension/postgis.control ] || { apt-get update -qq && apt-get install -y -qq postgresql-$ver-postgis-3 >/dev/null; }
locale -a | grep -qi '^en_US.utf8$' || { sed -i 's/^# *en_US.UTF-8 UTF-8/en_US.UTF-8 UTF-8/' /etc/locale.gen && locale-gen >/dev/null; }
conf=/etc/postgresql/$ver/main/postgresql.conf
grep -q '^# perf-download test' "$conf" || cat >> "$conf" <<'CONF'
# perf-download test
shared_preload_libraries='pg_stat_statements,auto_explain'
logging_collector=on
log_destination='csvlog'
auto_explain.log_min_duration=0
auto_explain.log_format=json
auto_explain.log_analyze=on
CONF
pg_ctlcluster "$ver" main restart
su postgres -c "psql -q -v ON_ERROR_STOP=1" <<'SQL'
SELECT 'CREATE ROLE perf LOGIN SUPERUSER PASSWORD ''perf''' WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'perf')\gexec
SELECT 'CREATE DATABASE perfdb OWNER perf' WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = 'perfdb')\gexec
\c perfdb
CREATE EXTENSION IF NOT EXISTS pg_stat_statements;
CREATE EXTENSION IF NOT EXISTS file_fdw;
CREATE TABLE IF NOT EXISTS cc_claim (id integer PRIMARY KEY, claimnumber varchar(40), status integer);
INSERT INTO cc_claim SELECT i, 'CL-' || i, i % 7 FROM generate_series(1, 5000) i ON CONFLICT DO NOTHING;
CREATE INDEX IF NOT EXISTS cc_claim_status ON cc_claim (status);
ANALYZE cc_claim;
SQL
su postgres -c "psql -q -v ON_ERROR_STOP=1" <<'SQL'
SELECT 'CREATE DATABASE abdb OWNER perf' WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = 'abdb')\gexec
ALTER DATABASE abdb SET auto_explain.log_min_duration = -1;
ALTER DATABASE abdb SET lc_messages = 'en_US.UTF-8';
ALTER DATABASE abdb SET statement_timeout = 0;
ALTER DATABASE abdb SET lock_timeout = 0;
ALTER DATABASE abdb SET idle_in_transaction_session_timeout = 0;
\c abdb
CREATE EXTENSION IF NOT EXISTS unaccent;
CREATE EXTENSION IF NOT EXISTS postgis;
SQL
bash "$(dirname "$0")/../stubs/postgresql/standin.sh" abdb
