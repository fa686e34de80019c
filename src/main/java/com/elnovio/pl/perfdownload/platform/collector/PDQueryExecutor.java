/*
 * Times each query or DDL statement run through the final executeQuery and executeDDL entry points
 * and appends a PDQueryInstrumentationData record to a per-executor list. Subclasses supply the
 * actual execution in executeQueryImpl and executeDDLImpl, and setBindVariables fills a
 * PreparedStatement from a list of values.
 */
package com.elnovio.pl.perfdownload.platform.collector;

import com.elnovio.pl.perfdownload.platform.collector.internal.PDQueryInstrumentationData;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

abstract public class PDQueryExecutor
{
    protected PDQueryExecutor()
    {
    }

    public final void executeQuery(
            String query,
            List<Object> bindVariables,
            PDQueryResultSetHandler rsHandler)
    {
        long start = System.currentTimeMillis();
        // If the implementation throws, no record is added, because the add runs only after it
        // returns.
        long numRowsRead = executeQueryImpl(query, bindVariables, rsHandler);
        long end = System.currentTimeMillis();
        _instrumentation.add( new PDQueryInstrumentationData( query, start, end, numRowsRead ) );
    }

    public final void executeDDL(String sql)
    {
        long start = System.currentTimeMillis();
        executeDDLImpl(sql);
        long end = System.currentTimeMillis();
        // DDL yields no rows, so the record's row count is fixed at 0.
        _instrumentation.add( new PDQueryInstrumentationData( sql, start, end, 0 ) );
    }

    abstract protected long executeQueryImpl(
            String query,
            List<Object> bindVariables,
            PDQueryResultSetHandler rsHandler);

    abstract protected void executeDDLImpl(String sql);

    final List<PDQueryInstrumentationData> getInstrumentation()
    {
        // Returns the live list itself, not a copy.
        return _instrumentation;
    }

    private final List<PDQueryInstrumentationData> _instrumentation = new ArrayList<PDQueryInstrumentationData>();

    protected static void setBindVariables( PreparedStatement ps, List<Object> bindVariables )
    {
        try
        {
            int variablesSize = bindVariables.size();
            // JDBC parameters are numbered from 1, hence the i - 1 index into the list. A null
            // element throws NullPointerException at getClass, and values whose class is not
            // exactly String, Integer or Long are passed over.
            for( int i = 1; i <= variablesSize; i++ )
            {
                Object variable = bindVariables.get(i - 1);
                Class<?> clazz = variable.getClass();

                if( clazz.equals(String.class))
                {
                    ps.setString(i,(String) variable);
                }
                else if (clazz.equals(Integer.class))
                {
                    ps.setInt(i,(Integer) variable);
                }
                else if (clazz.equals(Long.class))
                {
                    ps.setLong(i,(Long) variable);
                }
            }

        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Calls made through these helpers reach the implementation directly, so they add no
     * instrumentation record.
     */
    protected static long callExecuteQueryImpl(
            PDQueryExecutor queryExecutor,
            String query,
            List<Object> variables,
            PDQueryResultSetHandler rsHandler)
    {
        return queryExecutor.executeQueryImpl(query, variables, rsHandler);
    }

    protected static void callExecuteDDLImpl(
            PDQueryExecutor queryExecutor,
            String sql)
    {
        queryExecutor.executeDDLImpl(sql);
    }
}
