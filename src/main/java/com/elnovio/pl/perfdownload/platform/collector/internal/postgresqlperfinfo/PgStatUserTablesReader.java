/*
 * Snapshots every column of pg_stat_user_tables using the shared base query.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo;

public class PgStatUserTablesReader extends PgStatTableReaderBase {

  public PgStatUserTablesReader() {
    super("pg_stat_user_tables");
  }
}
