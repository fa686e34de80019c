/*
 * Snapshots every column of pg_statio_user_indexes using the shared base query.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo;

public class PgStatIOUserIndexesReader extends PgStatTableReaderBase {

  public PgStatIOUserIndexesReader() {
    super("pg_statio_user_indexes");
  }
}
