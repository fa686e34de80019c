/*
 * Snapshots every column of pg_statio_user_tables using the shared base query.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo;

public class PgStatIOUserTablesReader extends PgStatTableReaderBase {

  public PgStatIOUserTablesReader() {
    super("pg_statio_user_tables");
  }
}
