/*
 * Builds the PostgreSQL performance collector by handing the base collector a fixed list of
 * snapshot takers. The list covers meta info, the runtime environment, old-style database
 * statistics and parameters, readers for pg_stat activity, database, IO and usage of user tables
 * and indexes, pg_stat_statements, and auto-explain plans.
 */
package com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo;

import com.elnovio.pl.perfdownload.platform.collector.internal.DBPerfInfoCollector;
import com.elnovio.pl.perfdownload.platform.collector.internal.InfoDownloadSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.internal.database.OldStyleDatabaseParametersInfoCollector;
import com.elnovio.pl.perfdownload.platform.collector.internal.database.OldStyleDatabaseStatisticsCollector;
import com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo.AutoExplainPlanReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo.PgStatActivityReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo.PgStatDatabaseReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo.PgStatIOUserIndexesReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo.PgStatIOUserTablesReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo.PgStatStatementsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo.PgStatUserIndexesReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo.PgStatUserTablesReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo.PostgreSQLMetaInfoSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.runtime.RuntimeInfoEnvironmentCollector;

import java.util.Arrays;

public class PostgreSQLPerfInfoCollector extends DBPerfInfoCollector<PostgreSQLPerfInfoClientCallback> {
  public PostgreSQLPerfInfoCollector() {
    // The explicit type witness lets the mixed taker classes form one
    // List<InfoDownloadSnapshotTaker>; each collector instance builds its own new takers.
    super (
        Arrays.<InfoDownloadSnapshotTaker>asList(
          new PostgreSQLMetaInfoSnapshotTaker(),
          new RuntimeInfoEnvironmentCollector<>(),
          new OldStyleDatabaseStatisticsCollector<>(),
          new OldStyleDatabaseParametersInfoCollector<>(),
          new PgStatActivityReader(),
          new PgStatDatabaseReader(),
          new PgStatIOUserIndexesReader(),
          new PgStatIOUserTablesReader(),
          new PgStatStatementsReader(),
          new PgStatUserIndexesReader(),
          new PgStatUserTablesReader(),
          new AutoExplainPlanReader()
        )
    );
  }
}
