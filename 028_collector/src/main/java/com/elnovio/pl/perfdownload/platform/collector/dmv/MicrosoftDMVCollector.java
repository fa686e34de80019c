/*
 * Defines the collector as a fixed, ordered list of snapshot takers and hands that list to
 * DBPerfInfoCollector. DBPerfInfoCollector runs the takers one after another against the same
 * client callback and the same snapshot archive. Each taker writes its own chunks into the shared
 * zip. Takers that are PDSnapshotTakers receive the collector's query executor just before they
 * run. The reader objects are built once per collector instance, so any state they keep lasts as
 * long as the collector.
 */
package com.elnovio.pl.perfdownload.platform.collector.dmv;

import com.elnovio.pl.perfdownload.platform.collector.datamodel.DatamodelSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.internal.DBPerfInfoCollector;
import com.elnovio.pl.perfdownload.platform.collector.internal.InfoDownloadSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.internal.database.OldStyleDatabaseParametersInfoCollector;
import com.elnovio.pl.perfdownload.platform.collector.internal.database.OldStyleDatabaseStatisticsCollector;
import com.elnovio.pl.perfdownload.platform.collector.internal.database.OldStyleTableInfoCollector;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.ActionActiveSessionsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.AppServerActiveSessionsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.CPUUtilizationReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.CachedPagesByObjectReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.DMVAggregatedProcedureCacheReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.DMVMetaInfoSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.DMVResourceUsageByDatabaseReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.DatabasesReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.EnterpriseOnlyFeaturesReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.ExecutedQueriesStatisticsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.IndexColumnsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.IndexUsageStatsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.IndexesReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.OSBufferDescriptorsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.OSLatchStatsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.OSSpinLockStatsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.OSSysInfoReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.PerformanceCountersReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.QueryContextSettingsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.QueryOptimizerInfoReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.QueryStoreOptionsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.QueryStorePlanReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.QueryStoreQueryReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.QueryStoreQueryTextReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.QueryStoreRuntimeStatsIntervalReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.QueryStoreRuntimeStatsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.QueryStoreWaitStatsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.SessionSpaceUsageReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.SummaryStatsByDatabaseReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.TableOrIndexOperationalStatsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.UserActiveSessionsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.VirtualFileStatsReader;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.WaitStatsReader;
import com.elnovio.pl.perfdownload.platform.collector.runtime.RuntimeInfoEnvironmentCollector;

import java.util.Arrays;

/**
 * Has no state of its own; all behaviour, including the once-only query executor, comes from
 * DBPerfInfoCollector.
 */
public class MicrosoftDMVCollector extends DBPerfInfoCollector<MicrosoftDMVClientCallback> {
  /**
   * Each instance builds fresh reader objects. Readers that assert a single setQueryExecutor call,
   * as CatalogTableReaderBase does, fail that check when one collector is reused for a second
   * takeSnapshot with assertions enabled, so a new collector is needed per snapshot.
   */
  public MicrosoftDMVCollector() {
    // List order is execution order, and therefore the order of entries in the zip, because each
    // new chunk closes the previous one. Every chunk name written in one snapshot must be
    // distinct, or PDSnapshotCollectTime.startChunk throws IllegalArgumentException and the
    // remaining takers do not run. Readers whose chunk name comes from
    // CatalogTableReaderBase.getChunkName derive it from their class, so one such class cannot
    // appear twice. An IOException from any taker likewise stops the run at that point.
    super(Arrays.asList(new InfoDownloadSnapshotTaker[]{
            new DMVMetaInfoSnapshotTaker(),
            new ExecutedQueriesStatisticsReader(),
            new DMVAggregatedProcedureCacheReader(),
            new IndexesReader(),
            new IndexColumnsReader(),
            new IndexUsageStatsReader(),
            new OSBufferDescriptorsReader(),
            new CachedPagesByObjectReader(),
            new AppServerActiveSessionsReader(),
            new UserActiveSessionsReader(),
            new ActionActiveSessionsReader(),
            new CPUUtilizationReader(),
            new PerformanceCountersReader(),
            new WaitStatsReader(),
            new SessionSpaceUsageReader(),
            new VirtualFileStatsReader(),
            new QueryOptimizerInfoReader(),
            new OSLatchStatsReader(),
            new SummaryStatsByDatabaseReader(),
            new TableOrIndexOperationalStatsReader(),
            new OSSpinLockStatsReader(),
            new OSSysInfoReader(),
            new EnterpriseOnlyFeaturesReader(),
            new DMVResourceUsageByDatabaseReader(),
            new DatabasesReader(),
            new DatamodelSnapshotTaker<>(),
            new RuntimeInfoEnvironmentCollector<>(),
            new OldStyleDatabaseStatisticsCollector<>(),
            new OldStyleDatabaseParametersInfoCollector<>(),
            new OldStyleTableInfoCollector<>(),
            new QueryStoreQueryTextReader(),
            new QueryContextSettingsReader(),
            new QueryStoreQueryReader(),
            new QueryStorePlanReader(),
            new QueryStoreRuntimeStatsReader(),
            new QueryStoreRuntimeStatsIntervalReader(),
            new QueryStoreOptionsReader(),
            new QueryStoreWaitStatsReader()
    }));
  }
}
