/*
 * Builds the Oracle AWR download collector by handing DBPerfInfoCollector one fixed list of 32
 * snapshot takers, created fresh for each collector instance. The collector is typed on
 * OracleAWRClientCallback, the callback class that carries the begin and end snapshot IDs, the gv$
 * and SQL Monitor probe flags, the peaked-bind capture flag and the database statistics flag. It
 * can be run through PerfDownloadHelper.takeSnapshot, which attaches a PDQueryExecutor before the
 * collector writes its snapshot and then appends that executor's per-query timings. How the listed
 * takers are invoked is left to DBPerfInfoCollector.
 */
package com.elnovio.pl.perfdownload.platform.collector.awr;

import com.elnovio.pl.perfdownload.platform.collector.datamodel.DatamodelSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.internal.DBPerfInfoCollector;
import com.elnovio.pl.perfdownload.platform.collector.internal.InfoDownloadSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.AWRASHReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.AWRMetaInfoSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.AWRResourceLimitReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.AWRSegStatObjReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.AWRSegStatReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.AWRSnapshotReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.AWRSqlBindReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.AWRSqlPlanReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.AWRSqlStatReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.AWRSqlTextReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.AWRSysStatReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.AWRSysTimeModelReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.GVInstanceReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.UserConsColumnsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.UserConstraintsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.UserIndColumnsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.UserIndexesReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.UserLobsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.UserMviewsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.UserObjectsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.UserOutlinesReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.UserPartIndexesReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.UserPartTablesReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.UserSdoGeomMetadataReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.UserSegmentsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.UserSequencesReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.UserTabColumnsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.UserTablesReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.database.OldStyleDatabaseParametersInfoCollector;
import com.elnovio.pl.perfdownload.platform.collector.internal.database.OldStyleDatabaseStatisticsCollector;
import com.elnovio.pl.perfdownload.platform.collector.runtime.RuntimeInfoEnvironmentCollector;

import java.util.Arrays;

/**
 * Aggregates AWR info together into a file
 */
public class OracleAWRCollector extends DBPerfInfoCollector<OracleAWRClientCallback> {

  /**
   * Constructor.
   */
  public OracleAWRCollector() {
    // Arrays.asList wraps the array in a fixed-size list, so the set of takers is settled here at
    // construction, and adding or removing a reader means editing this array. Entries appear in
    // list order, with AWR readers and dictionary readers first and the datamodel, runtime
    // environment and old-style statistics and parameter collectors last. Whether anything relies
    // on that order is decided in DBPerfInfoCollector, so keep new entries next to related
    // readers. Each new OracleAWRCollector gets its own instances of every taker.
    super(
            Arrays.asList(new InfoDownloadSnapshotTaker[]{
                    new AWRMetaInfoSnapshotTaker(),       // Meta Info
                    new GVInstanceReader(),

                    new AWRSnapshotReader(),

                    // Oracle AWR SQL
                    new AWRSqlStatReader(),
                    new AWRSqlTextReader(),
                    new AWRSqlPlanReader(),
                    new AWRASHReader(),

                    new UserOutlinesReader(),

                    // Oracle AWR System Resources
                    new AWRSqlBindReader(),
                    new AWRResourceLimitReader(),
                    new AWRSysStatReader(),
                    new AWRSysTimeModelReader(),

                    // Oracle AWR Segment Stat
                    new UserSegmentsReader(),
                    new AWRSegStatReader(),
                    new AWRSegStatObjReader(),

                    new UserMviewsReader(),  // Materialized views

                    // Data Model Metadata
                    new UserObjectsReader(),
                    new UserLobsReader(),
                    new UserTablesReader(),
                    new UserTabColumnsReader(),
                    new UserPartTablesReader(),
                    new UserIndexesReader(),
                    new UserIndColumnsReader(),
                    new UserPartIndexesReader(),
                    new UserSequencesReader(),
                    new UserConstraintsReader(),
                    new UserConsColumnsReader(),
                    new UserSdoGeomMetadataReader(),

                    new DatamodelSnapshotTaker<>(),

                    new RuntimeInfoEnvironmentCollector<>(),
                    new OldStyleDatabaseStatisticsCollector<>(),
                    new OldStyleDatabaseParametersInfoCollector<>()
      })
    );
  }
}
