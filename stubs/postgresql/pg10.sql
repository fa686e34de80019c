-- Stand-in for the PostgreSQL 10 catalog the server's SQL is written for: PostgreSQL 12 dropped pg_attrdef.adsrc
-- (a column default as text), which the schema reader selects. The view gives it back, computed as PostgreSQL 10
-- did; standin.sh puts its schema on the database's search_path after public and before pg_catalog.
CREATE SCHEMA IF NOT EXISTS pg10;
CREATE OR REPLACE VIEW pg10.pg_attrdef AS
  SELECT d.*, pg_catalog.pg_get_expr(d.adbin, d.adrelid) AS adsrc FROM pg_catalog.pg_attrdef d;
GRANT USAGE ON SCHEMA pg10 TO PUBLIC;
GRANT SELECT ON pg10.pg_attrdef TO PUBLIC;
