/*
 * Sums the plan cache statistics per executing database. It takes each plan's dbid_execute
 * attribute from sys.dm_exec_plan_attributes, turns it into a column with PIVOT, and joins back to
 * sys.dm_exec_query_stats. The rows are grouped by that database ID, and the name comes from
 * db_name.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class DMVResourceUsageByDatabaseReader extends CatalogTableReaderBase<MicrosoftDMVClientCallback> implements MicrosoftCatalogReader
{
    private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();
    static {
        // The pivoted attribute value is not an integer column, so it is cast before use and
        // before the name lookup.
        COLUMNS.addColumn("cast(pvt.dbid_execute as integer)", "dbid_execute");
        COLUMNS.addColumn("db_name(cast(pvt.dbid_execute as integer))", "db_name");
        // Counts joined rows, which are query-stats rows per database, not distinct plan handles.
        COLUMNS.addColumn("COUNT(*)", "num_plans");
        COLUMNS.addColumn("SUM(s2.execution_count)", "num_executions");
        COLUMNS.addColumn("MIN(creation_time)", "min_creation_time");
        COLUMNS.addColumn("MAX(creation_time)", "max_creation_time");
        COLUMNS.addColumn("MIN(last_execution_time)", "min_last_execution_time");
        COLUMNS.addColumn("MAX(last_execution_time)", "max_last_execution_time");
        COLUMNS.addColumn("SUM(total_elapsed_time)", "total_elapsed_time");
        COLUMNS.addColumn("MAX(total_elapsed_time)", "max_elapsed_time");
        COLUMNS.addColumn("SUM(total_worker_time)", "total_worker_time");
        COLUMNS.addColumn("MAX(total_worker_time)", "max_worker_time");
        COLUMNS.addColumn("SUM(total_physical_reads)", "total_physical_reads");
        COLUMNS.addColumn("MAX(total_physical_reads)", "max_physical_reads");
        COLUMNS.addColumn("SUM(total_logical_reads)", "total_logical_reads");
        COLUMNS.addColumn("MAX(total_logical_reads)", "max_logical_reads");
    }
    
    public DMVResourceUsageByDatabaseReader() {
        super(COLUMNS);
    }

    @Override
    protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> variables)
    {
        StringBuilder query = new StringBuilder();
        query.append("SELECT");
        COLUMNS.appendSelectList(query);

        query.append(" FROM ( ");
        // Yields one row per attribute for every query-stats row. OUTER APPLY keeps plans even
        // when the attribute function returns nothing.
        query.append("SELECT plan_handle, epa.attribute, epa.value FROM sys.dm_exec_query_stats s1 OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) AS epa");
        query.append(") AS ecpa ");
        // The pivot groups on the remaining column, plan_handle, so each plan handle becomes one
        // row. MAX merges the duplicate attribute rows that come from plans with several
        // statements.
        query.append("PIVOT (MAX(ecpa.value) FOR ecpa.attribute IN (\"dbid_execute\")) AS pvt ");
        // Joining on plan_handle brings back every statement row of each plan, and the sums and
        // maxima are taken over these rows.
        query.append("INNER JOIN sys.dm_exec_query_stats s2 ON s2.plan_handle = pvt.plan_handle ");
        // The db_name expression is repeated here because it is a non-aggregated column of the
        // select list.
        query.append("GROUP BY dbid_execute, db_name(cast(pvt.dbid_execute as integer))");

        return query.toString();
    }

}
