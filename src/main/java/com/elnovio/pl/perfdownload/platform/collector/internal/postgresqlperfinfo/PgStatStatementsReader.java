/*
 * Snapshots every column of pg_stat_statements, but overrides shouldExecute so the query runs only
 * when the client callback reports that extension as installed.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo;

import com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo.PostgreSQLPerfInfoClientCallback;

public class PgStatStatementsReader extends PgStatTableReaderBase {

  public PgStatStatementsReader() {
    super("pg_stat_statements");
  }

  @Override
  protected boolean shouldExecute(PostgreSQLPerfInfoClientCallback clientCallback) {
    return clientCallback.isPgStatStatementsExtensionInstalled();
  }
}
