/*
 * Snapshots every column of pg_stat_database using the shared base query.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo;

public class PgStatDatabaseReader extends PgStatTableReaderBase {

  public PgStatDatabaseReader() {
    super("pg_stat_database");
  }
}
