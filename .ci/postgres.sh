#!/usr/bin/env bash
# Starts a PostgreSQL server on this machine for the perf-download collector test (J33) and makes its
# database: a role, pg_stat_statements and auto_explain writing JSON plans to the csvlog, and one table.
set -euo pipefail
command -v pg_ctlcluster >/dev/null || { apt-get update -qq && apt-get install -y -qq postgresql >/dev/null; }
ver=$(ls /etc/postgresql | sort -n | tail -1)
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
