/*
 * Snapshots every column of pg_stat_user_indexes using the shared base query.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo;

public class PgStatUserIndexesReader extends PgStatTableReaderBase {

  public PgStatUserIndexesReader() {
    super("pg_stat_user_indexes");
  }
}
