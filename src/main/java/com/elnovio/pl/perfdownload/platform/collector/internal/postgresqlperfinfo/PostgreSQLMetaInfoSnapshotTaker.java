/*
 * Supplies the PostgreSQL meta info object that the shared snapshot taker writes into a perf
 * download zip, adding values that only the PostgreSQL client callback provides.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo;

import com.elnovio.pl.perfdownload.platform.collector.ClientType;
import com.elnovio.pl.perfdownload.platform.collector.internal.DBType;
import com.elnovio.pl.perfdownload.platform.collector.internal.MetaInfoSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo.PostgreSQLPerfInfoClientCallback;

import java.util.LinkedHashMap;

/**
 * Factory to create the snapshot meta data that gets written to a PD zip file
 */
public final class PostgreSQLMetaInfoSnapshotTaker extends MetaInfoSnapshotTaker<PostgreSQLMetaInfo, PostgreSQLPerfInfoClientCallback> {

  @Override
  protected PostgreSQLMetaInfo createMetaInfo(
          PostgreSQLPerfInfoClientCallback clientCallback,
          int snapshotFormatVersion,
          LinkedHashMap<String, String> versionInfo,
          DBType databaseType,
          ClientType clientType,
          String productCode,
          long snapshotTime) {
    // The database name, the statistics option and the pg_stat_statements flag come from the
    // callback, while the other arguments are passed through as received.
    return new PostgreSQLMetaInfo(snapshotFormatVersion, versionInfo, databaseType,
        clientCallback.getDatabaseName(), clientType, productCode, snapshotTime,
        clientCallback.isIncludeDatabaseStatistics(), clientCallback.isPgStatStatementsExtensionInstalled());
  }
}
