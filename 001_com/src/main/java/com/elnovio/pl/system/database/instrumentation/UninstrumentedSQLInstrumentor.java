package com.elnovio.pl.system.database.instrumentation;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.StandardDatabase;

import java.io.File;

/**
 * An intrumentor that simply executes the underlying sql and does nothing else.
 *
 */
public class UninstrumentedSQLInstrumentor implements SQLInstrumentor 
{
    /**
     * Created on the first getInstance call and shared afterwards; the constructor is private.
     */
    private static UninstrumentedSQLInstrumentor _uninstrumentedSQLInstrumentor = null;
    
    private UninstrumentedSQLInstrumentor() {
    }
    
    public static UninstrumentedSQLInstrumentor getInstance() {
        if (_uninstrumentedSQLInstrumentor == null) {
            _uninstrumentedSQLInstrumentor = new UninstrumentedSQLInstrumentor();
        }
        return _uninstrumentedSQLInstrumentor;
    }

    /**
     * Get the job-thread id (if any) of the job that we are self instrumenting
     */
    @Override
    public Key getInstrumentedJobThreadId() {
        // This instrumentor never instruments a job, so there is no job-thread id.
        return null;
    }

    /**
     * Execute a wrapped update statement.
     * @return Number of rows affected
     */
    @Override
    public int update(WrappedSQLStatement wrapper) {
        // Uses wrapper.getSql(), so subclasses that rewrite their SQL, such as the contiguous-ID
        // statements, apply that rewrite here.
        return getDatabase().update(wrapper.getSql());
    }
    
    /**
     * Execute a select statement that collects a given integer.
     * @return Integer returned by the query, or null if no rows are returned
     */
    @Override
    public Integer selectInteger(WrappedSQLStatement wrapper) {
        // Returns null when the query returns no rows.
        return getDatabase().selectInteger(wrapper.getSql());
    }
    
    /**
     * Execute a wrapped UPDATE statement which is omitted from any enclosing multi-statement transaction
     * supported by the underlying database.
     *
     * @return Number of rows affected
     */
    @Override
    public int executeSingleStatementTransaction(WrappedSQLStatement wrapper, boolean useCallableStatement) {
        // Requires the current database to be a StandardDatabase; any other type throws
        // ClassCastException.
        return ((StandardDatabase)getDatabase()).executeSingleStatementTransaction(wrapper.getSql(), useCallableStatement);
    }
	
    /**
     * The description and table name only matter to instrumentors that record statements, so they
     * are dropped here.
     */
    @Override
    public void setSelectDescription(String selectDescription) {
    	// do nothing
	}

	@Override
	public void setSelectTableName(String selectTableName) {
		// Do Nothing
	}

	/**
	 * Called just prior to execution of a select statement.  Note that there may have
	 * been earlier statements that have not yet been "swept up" by a call to afterSelectStatement
	 */
	@Override
	public void beforeSelectStatement(WrappedSQLStatement wrapper) {
		// do nothing
	}
	
	@Override
	public void beforeSelectStatement(Object sqlHolder) {
		// do nothing
	}

	/**
	 * Called just after execution of a select statement
	 * @param affectedRowCount Number of rows affected by the execution of the statement.
	 */
	@Override
	public void afterSelectStatement(int affectedRowCount) {
		// do nothing
	}   
    
	/**
	 * Set a description to describe the performance data being collected here.
	 */
	@Override
	public void setProfilingDescription(String description) {
		// do nothing
	}

	/**
	 * Called just prior to start of a complex operation.
	 */
	@Override
	public void startProfiling() {
		// do nothing
	}

    /**
     * Called just prior to start of a complex operation.
     * Set a description to describe the performance data being collected here.
     */
    @Override
    public void startProfiling(String description) {
        // do nothing
    }

    /**
	 * Called just prior to end of a complex operation.
	 */
	@Override
	public void endProfiling() {
		// do nothing
	}
	
	/**
	 * Always 0 for this instrumentor.
	 */
	@Override
	public int getExecutionOrder() {
		return 0;
	}

    @Override
    public File getInstrumentationPages() {
        return null;
    }

    @Override
    public void setInstrumentationPages(File instrumentationPages) {
        // do nothing
    }

    /**
     * Looked up on every call and never cached, so it follows whatever database
     * DatabaseDependencies currently holds.
     */
    private Database getDatabase() {
        return DatabaseDependencies.getDatabase();
    }
}
