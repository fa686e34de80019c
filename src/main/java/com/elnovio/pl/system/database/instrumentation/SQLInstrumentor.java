package com.elnovio.pl.system.database.instrumentation;

import com.elnovio.commons.entity.Key;

import java.io.File;

/**
 * Interface for classes that are intended to observe and measure the operation of a database
 * from a set of statements intended for execution.
 *
 */
public interface SQLInstrumentor 
{
    /**
     * Get the job-thread id (if any) of the job that we are self instrumenting
     */
    public Key getInstrumentedJobThreadId();

    /**
     * Execute a wrapped update statement.
     * @return Number of rows affected
     */
    int update(WrappedSQLStatement wrapper);
    
    /**
     * Execute a select statement that collects a given integer.
     * @return Integer returned by the query, or null if no rows are returned
     */
    Integer selectInteger(WrappedSQLStatement wrapper);
    
    /**
     * Execute a wrapped UPDATE statement which is omitted from any enclosing multi-statement transaction
     * supported by the underlying database.
     *
     * @return Number of rows affected
     */
    int executeSingleStatementTransaction(WrappedSQLStatement wrapper, boolean useCallableStatement);
    
    /**
     * description for the next select */
    public void setSelectDescription(String selectDescription);

    /**
     * tablename for the next select */
    public void setSelectTableName(String selectTableName);

    /**
     * Called just prior to execution of a select statement.  Note that there may have
     * been earlier statements that have not yet been "swept up" by a call to afterSelectStatement
     */
    public void beforeSelectStatement(WrappedSQLStatement wrappedSQLStatement);

    /**
     * Called just prior to execution of a select statement.  Note that there may have
     * been earlier statements that have not yet been "swept up" by a call to afterSelectStatement
     */
    public void beforeSelectStatement(Object sqlHolder);

    /**
     * Called just after execution of a select statement
     * @param affectedRowCount Number of rows affected by the execution of the statement.
     */
    public void afterSelectStatement(int affectedRowCount);

    /**
     * Text to indicate which unit of work is active and what sql statement is being executed. 
     */
    public void setProfilingDescription(String description);

    /**
     * Called just prior to start of a complex operation.
     */
    public void startProfiling();
    
    /**
     * Called just prior to start of a complex operation.
     */
    public void startProfiling(String description);

    /**
     * Called just prior to end of a complex operation.
     */
    public void endProfiling();
    
    /**
     * The uninstrumented implementation returns 0.
     */
    public int getExecutionOrder();
 
    /**
     * May return null; the uninstrumented implementation always does and discards anything passed
     * to the setter.
     */
    public File getInstrumentationPages();

    public void setInstrumentationPages(File instrumentationPages);
    
}
