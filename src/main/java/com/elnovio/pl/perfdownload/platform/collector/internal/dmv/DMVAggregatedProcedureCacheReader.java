/*
 * Condenses the whole plan cache into a single row of counts, creation and last-execution time
 * ranges, ages in seconds, and total executions. It reads sys.dm_exec_query_stats with no bind
 * variables.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class DMVAggregatedProcedureCacheReader extends CatalogTableReaderBase<MicrosoftDMVClientCallback> implements MicrosoftCatalogReader
{
    /**
     * Every column here is an aggregate with no GROUP BY, so the query always returns exactly one
     * row, even on an empty cache, where COUNT is 0 and the others are NULL.
     */
    private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();
    static {
        COLUMNS.addColumn("COUNT(*)", "num_entries");
        COLUMNS.addColumn("MIN(creation_time)", "min_creation_time");
        COLUMNS.addColumn("MAX(creation_time)", "max_creation_time");
        COLUMNS.addColumn("MIN(last_execution_time)", "min_last_execution_time");
        COLUMNS.addColumn("MAX(last_execution_time)", "max_last_execution_time");
        // DATEDIFF with s counts seconds; the two columns after this one measure against the
        // server clock at query time.
        COLUMNS.addColumn("MAX(DATEDIFF(s, creation_time, last_execution_time))", "max_creation_execution_diff_time");
        COLUMNS.addColumn("MAX(DATEDIFF(s, creation_time, SYSDATETIME()))", "max_creation_now_diff_time");
        COLUMNS.addColumn("MAX(DATEDIFF(s, last_execution_time, SYSDATETIME()))", "max_execution_now_diff_time");
        COLUMNS.addColumn("SUM(execution_count)", "num_executions");
    }

    public DMVAggregatedProcedureCacheReader() {
        super(COLUMNS);
    }

    @Override
    protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> variables)
    {
        StringBuilder query = new StringBuilder();
        query.append("SELECT");
        // creation_time is initial query plan compilation time
        // last_execution_time is the last time when a query plan was used and completed execution
        COLUMNS.appendSelectList(query);

        // Drops any entry whose creation time is later than its last execution, so the
        // creation-to-execution difference is never negative.
        query.append(" FROM sys.dm_exec_query_stats WHERE creation_time <= last_execution_time");
        return query.toString();
    }

}
