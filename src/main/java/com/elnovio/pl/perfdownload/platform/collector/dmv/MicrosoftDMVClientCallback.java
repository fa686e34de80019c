package com.elnovio.pl.perfdownload.platform.collector.dmv;

import com.elnovio.pl.perfdownload.platform.collector.internal.DBPerfInfoDownloadClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.DBType;
import com.elnovio.pl.perfdownload.platform.collector.runtime.RuntimeEnvironmentInfoDownloadClientCallback;

import java.util.Date;

/**
 * Base for the {@link DBPerfInfoDownloadClientCallback} and {@link RuntimeEnvironmentInfoDownloadClientCallback}
 * implementations for Microsoft SQL Server
 *
 */
abstract public class MicrosoftDMVClientCallback implements DBPerfInfoDownloadClientCallback,
                                                            RuntimeEnvironmentInfoDownloadClientCallback
{
    /**
     * Create an instance of this class
     *
     * @param includeDatabaseStatistics whether to include database statistics
     * @param numMinutesForCPUUtilization the number of minutes for collecting the CPU utilization info
     * @param databaseConfiguredForUnicodeColumns whether the database is configured to use nchar/nvarchar columns (i.e. unicode)
     * @param beginIntervalID the interval ID from which SQL Server QueryStore rows to fetch
     * @param endIntervalID the interval ID up to which SQL Server QueryStore rows to fetch
     */
    public MicrosoftDMVClientCallback(
            boolean includeDatabaseStatistics,
            int numMinutesForCPUUtilization,
            boolean databaseConfiguredForUnicodeColumns,
            long beginIntervalID,
            long endIntervalID)
    {
        _isIncludeDatabaseStatistics = includeDatabaseStatistics;
        _numMinutesForCPUUtilization = numMinutesForCPUUtilization;
        _databaseConfiguredForUnicodeColumns = databaseConfiguredForUnicodeColumns;
        // Passing interval IDs always turns QueryStore fetching on. Use the other constructor to
        // turn it off.
        _fetchQueryStoreRows = true;
        // This is checked only when assertions are enabled. Otherwise an inverted range is stored
        // as given. Equal IDs are allowed.
        assert beginIntervalID <= endIntervalID;
        _beginIntervalID = beginIntervalID;
        _endIntervalID = endIntervalID;
    }

    /**
     * Create an instance of this class
     *
     * @param includeDatabaseStatistics whether to include database statistics
     * @param numMinutesForCPUUtilization the number of minutes for collecting the CPU utilization info
     * @param fetchQueryStoreRows must be false, otherwise an {@link IllegalStateException} is thrown
     * @param databaseConfiguredForUnicodeColumns whether the database is configured to use nchar/nvarchar columns (i.e. unicode)
     */
    public MicrosoftDMVClientCallback(
            boolean includeDatabaseStatistics,
            int numMinutesForCPUUtilization,
            boolean fetchQueryStoreRows,
            boolean databaseConfiguredForUnicodeColumns)
    {
        // These fields are assigned before the check below, but when it throws the instance is
        // never returned.
        _isIncludeDatabaseStatistics = includeDatabaseStatistics;
        _numMinutesForCPUUtilization = numMinutesForCPUUtilization;
        _databaseConfiguredForUnicodeColumns = databaseConfiguredForUnicodeColumns;

        //
        // If the 'fetchQueryStoreRows' is specified, then it must be false
        //
        if( fetchQueryStoreRows )
        {
            // QueryStore fetching needs an interval range, which only the other constructor
            // accepts.
            throw new IllegalStateException( "Please specify the begin and end interval times" );
        }

        _fetchQueryStoreRows = false;
        // Sentinel IDs for "no range". -2 stays below -1, so the begin <= end ordering of the
        // other constructor still holds.
        _beginIntervalID = -2;
        _endIntervalID = -1;
    }

    @Override
    final public DBType getDatabaseType()
    {
        return DBType.SQL_SERVER;
    }

    @Override
    final public boolean isIncludeDatabaseStatistics()
    {
        return _isIncludeDatabaseStatistics;
    }

    public int getNumMinutesForCPUUtilization()
    {
        // The count is stored unvalidated, so zero or negative values pass through unchanged.
        return _numMinutesForCPUUtilization;
    }

    /**
     * @return whether to fetch SQL Server QueryStore rows or not
     */
    public boolean isFetchQueryStoreRows()
    {
        return _fetchQueryStoreRows;
    }

    @Override
    public boolean isDatabaseConfiguredForUnicodeColumns()
    {
        return _databaseConfiguredForUnicodeColumns;
    }

    /**
     * If {@link #isFetchQueryStoreRows()} returns false, this is -2.
     *
     * @return the interval ID from which to fetch query store rows
     */
    public long getBeginIntervalID()
    {
        return _beginIntervalID;
    }

    /**
     * If {@link #isFetchQueryStoreRows()} returns false, this is -1.
     *
     * @return the interval ID up to which to fetch query store rows
     */
    public long getEndIntervalID()
    {
        return _endIntervalID;
    }

    /**
     * Get the time of the database startup
     *
     * @return the database startup time
     */
    abstract public Date getDatabaseStartupTime();

    /**
     * Get the where part of SQL query used for selecting StoredProcedure/Query statistics.
     *
     * @return StringBuilder instance
     */
    abstract public StringBuilder getFilterForExecutedQueriesStatisticsQuery();

    /**
     * Get the where part of SQL query used for selecting active sessions info.
     *
     * @return StringBuilder instance
     */
    abstract public StringBuilder getFilterForActiveSessionsQuery();

    /**
     * Get the where part of SQL query used for restricting rows by table names.
     *
     * @param tableNameFieldInDMV the field holding the table name
     * @return StringBuilder instance
     */
    abstract public StringBuilder getFilterForRestrictingTablesByName(String tableNameFieldInDMV);

//////////////////////////////////////////////////////////////////// FIELDS

    private final boolean _isIncludeDatabaseStatistics;
    private final int _numMinutesForCPUUtilization;
    private final boolean _fetchQueryStoreRows;
    private final boolean _databaseConfiguredForUnicodeColumns;
    private final long _beginIntervalID;
    private final long _endIntervalID;

}
