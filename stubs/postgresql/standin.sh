#!/usr/bin/env bash
# Stand-ins for the PostgreSQL 10 and PostGIS 2 the server checks for, on a database of a newer PostgreSQL with
# PostGIS 3 (Debian's 15 and 3.3 here): PostGIS is presented as 2.5.99 (postgis--2.5.99.sql) and the catalog view
# pg_attrdef with PostgreSQL 10's adsrc column (pg10.sql) comes before pg_catalog on the database's search_path.
# Run as root, on a database where the postgis extension is created: bash stubs/postgresql/standin.sh <database>
set -euo pipefail
db=$1
here=$(cd "$(dirname "$0")" && pwd)
ver=$(ls /etc/postgresql | sort -n | tail -1)
ext=/usr/share/postgresql/$ver/extension
postgis=$(sed -n "s/^default_version *= *'\(.*\)'/\1/p" "$ext/postgis.control")
cp "$here/postgis--2.5.99.sql" "$ext/postgis--$postgis--2.5.99.sql"
su postgres -c "psql -q -v ON_ERROR_STOP=1 -d $db" < "$here/pg10.sql"
su postgres -c "psql -q -v ON_ERROR_STOP=1 -d $db" <<SQL
ALTER EXTENSION postgis UPDATE TO '2.5.99';
ALTER DATABASE $db SET search_path = "\$user", public, pg10, pg_catalog;
SQL
