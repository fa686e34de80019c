/*
 * Fetches per-statement execution statistics for the current database, along with each statement's
 * text, the batch text before it as a DECLARE prefix, and its query plan. A callback filter can
 * narrow the rows, and the result is limited to the 400 rows with the highest cumulative elapsed
 * time.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class ExecutedQueriesStatisticsReader  extends CatalogTableReaderBase<MicrosoftDMVClientCallback> implements MicrosoftCatalogReader
{
    /**
     * These names are resolved against derived table c, which carries every eqs column plus
     * QueryPlan, args and querytext.
     */
    private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();
    static {
        COLUMNS.addColumn("plan_handle");
        COLUMNS.addColumn("sql_handle");
        COLUMNS.addColumn("execution_count");

        COLUMNS.addColumn("total_worker_time");
        COLUMNS.addColumn("last_worker_time");
        COLUMNS.addColumn("min_worker_time");
        COLUMNS.addColumn("max_worker_time");

        COLUMNS.addColumn("total_elapsed_time");
        COLUMNS.addColumn("last_elapsed_time");
        COLUMNS.addColumn("min_elapsed_time");
        COLUMNS.addColumn("max_elapsed_time");

        COLUMNS.addColumn("total_physical_reads");
        COLUMNS.addColumn("last_physical_reads");
        COLUMNS.addColumn("min_physical_reads");
        COLUMNS.addColumn("max_physical_reads");

        COLUMNS.addColumn("total_logical_reads");
        COLUMNS.addColumn("last_logical_reads");
        COLUMNS.addColumn("min_logical_reads");
        COLUMNS.addColumn("max_logical_reads");

        COLUMNS.addColumn("total_logical_writes");
        COLUMNS.addColumn("last_logical_writes");
        COLUMNS.addColumn("min_logical_writes");
        COLUMNS.addColumn("max_logical_writes");

        COLUMNS.addColumn("total_rows");
        COLUMNS.addColumn("last_rows");
        COLUMNS.addColumn("min_rows");
        COLUMNS.addColumn("max_rows");

        COLUMNS.addColumn("args");
        COLUMNS.addColumn("querytext");

        COLUMNS.addColumn("creation_time");
        COLUMNS.addColumn("last_execution_time");
        COLUMNS.addColumn("queryplan");

        COLUMNS.addColumn("query_hash");
        COLUMNS.addColumn("query_plan_hash");
        COLUMNS.addColumn("plan_generation_num");
    }

    public ExecutedQueriesStatisticsReader() {
        super(COLUMNS);
    }

    @Override
    protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> variables)
    {
        StringBuilder query = new StringBuilder();
        // Together with the ORDER BY at the end, TOP 400 keeps the 400 rows with the largest
        // total_elapsed_time.
        query.append("SELECT TOP 400");
        COLUMNS.appendSelectList(query);

        query.append(" FROM (");
        query.append("SELECT eqs.*, ");
        query.append("                (SELECT query_plan FROM sys.dm_exec_query_plan(eqs.plan_handle)) AS QueryPlan, ");
        // Offsets are byte offsets into nvarchar text, two bytes per character, hence the
        // divisions by 2. For start offset 40, args becomes 'DECLARE ' plus SUBSTRING(text, 2,
        // 18), which is characters 2 to 19. A start offset below 10 gives an empty args.
        query.append("                (CASE WHEN statement_start_offset < 10 \n");
        query.append("                 THEN '' ");
        query.append("                ELSE 'DECLARE ' + SUBSTRING(s2.text, 2, statement_start_offset/2 - 2) ");
        query.append("                END ");
        query.append("               ) AS args, ");
        // Statement text runs from character offset/2+1 for (end-start)/2+1 characters. For
        // example, start 40 and end 100 give SUBSTRING(text, 21, 31). An end offset of -1 means
        // the end of the batch, and LEN*2 converts the character length into the same byte units.
        query.append("                (SELECT TOP 1 SUBSTRING(s2.text,statement_start_offset / 2 + 1 , (( ");
        query.append("                       CASE ");
        query.append("                                WHEN    statement_end_offset = -1 ");
        query.append("                                THEN (LEN(CONVERT(nvarchar(max),s2.text)) * 2) ");
        query.append("                                ELSE    statement_end_offset ");
        query.append("                        END) - statement_start_offset) / 2 + 1) ");
        query.append("               ) AS querytext ");
        query.append("        FROM sys.dm_exec_query_stats eqs CROSS APPLY sys.dm_exec_sql_text(sql_handle) AS s2 ");
        query.append("      ) c ");
        // The apply yields one row per plan attribute. The WHERE keeps only the dbid row, and only
        // when it equals the current database, so each statement appears once.
        query.append("    CROSS APPLY sys.dm_exec_plan_attributes(plan_handle) AS epa ");
        query.append("    WHERE epa.attribute = 'dbid' AND CAST(epa.value as INTEGER) = DB_ID() ");

        // The filter is appended directly after " AND" with no separator, so it must bring its own
        // leading space. An empty builder adds no condition.
        StringBuilder filter = clientCallback.getFilterForExecutedQueriesStatisticsQuery();
        if (filter.length() > 0) {
            query.append(" AND").append(filter);
        }

        query.append(" ORDER BY total_elapsed_time DESC");

        return query.toString();
    }
}
