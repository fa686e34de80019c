/*
 * Builds the SQL Server performance collector by handing the DBPerfInfoCollector base a fixed list
 * of forty snapshot takers. The class defines nothing but its constructor, so all other behaviour,
 * including how the list is used, is inherited. The type argument binds the collector to
 * MicrosoftDMVClientCallback, which reports DBType.SQL_SERVER and carries the statistics,
 * CPU-minutes, unicode and Query Store interval settings. In order, the list holds a metadata
 * taker, readers named for query, index, buffer, session, CPU, wait, latch, file and database
 * statistics, then the datamodel, runtime-environment and old-style database collectors, and
 * finally nine Query Store and query-context readers.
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
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.DmvExecRequestsReader;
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
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.QueryStoreQueryStatsReader;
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
 * Subclasses DBPerfInfoCollector only to fix the callback type and the taker list.
 * MicrosoftDMVClientCallback implements both DBPerfInfoDownloadClientCallback and
 * RuntimeEnvironmentInfoDownloadClientCallback, so a single callback object fits both the database
 * takers and RuntimeInfoEnvironmentCollector.
 */
public class MicrosoftDMVCollector extends DBPerfInfoCollector<MicrosoftDMVClientCallback>
{
    /**
     * Each construction creates new taker instances, so no taker object is shared between two
     * collectors. A new reader takes part only once it is added to the array below.
     */
    public MicrosoftDMVCollector()
    {
        // Arrays.asList wraps the array in a fixed-size list, so trying to add or remove takers
        // through that list later would throw UnsupportedOperationException. The generic takers
        // use the diamond, so their type arguments are inferred rather than written out. With the
        // callback's two-flag constructor, isFetchQueryStoreRows is false and the interval IDs are
        // -2 and -1. With the interval constructor it is true, and when assertions are enabled the
        // begin ID must not exceed the end ID; for example, begin 5 and end 3 fails the assert.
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
                new DmvExecRequestsReader(),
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
                new QueryStoreQueryStatsReader(),
                new QueryStoreRuntimeStatsIntervalReader(),
                new QueryStoreOptionsReader(),
                new QueryStoreWaitStatsReader()}));
    }
}
