/*
 * Snapshots every column of pg_stat_activity using the shared base query.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo;

public class PgStatActivityReader extends PgStatTableReaderBase {

  public PgStatActivityReader() {
    super("pg_stat_activity");
  }
}
