/*
 * Abstract SQL Server collection callback that fixes the database type and stores four settings
 * given at construction: whether database statistics are included, a CPU-utilization minute count,
 * whether query-store rows are fetched, and a begin/end interval ID pair. The first constructor
 * always turns row fetching on and takes the interval range. The second accepts only false for
 * fetching and fills the range with fixed negative IDs. Subclasses supply the startup time and the
 * StringBuilder filter fragments for executed queries, active sessions and table-name restriction.
 */
package com.elnovio.pl.perfdownload.platform.collector.dmv;

import com.elnovio.pl.perfdownload.platform.collector.internal.DBPerfInfoDownloadClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.DBType;
import com.elnovio.pl.perfdownload.platform.collector.runtime.RuntimeEnvironmentInfoDownloadClientCallback;

import java.util.Date;

public abstract class MicrosoftDMVClientCallback implements DBPerfInfoDownloadClientCallback, RuntimeEnvironmentInfoDownloadClientCallback {
    public static final String DATABASE_PRODUCT_VERSION_KEY = "Database product version";
    private final boolean _fetchQueryStoreRows;
    private final boolean _isIncludeDatabaseStatistics;
    private final int _numMinutesForCPUUtilization;
    private final long _beginIntervalID;
    private final long _endIntervalID;

    public MicrosoftDMVClientCallback(boolean isIncludeDatabaseStatistics, int numMinutesForCPUUtilization, long beginIntervalID, long endIntervalID) {
        _isIncludeDatabaseStatistics = isIncludeDatabaseStatistics;
        _numMinutesForCPUUtilization = numMinutesForCPUUtilization;
        _fetchQueryStoreRows = true;

        // The ordering check runs only when the JVM has assertions enabled (-ea); without it an
        // inverted range such as 10 to 5 is stored as given.
        assert beginIntervalID <= endIntervalID;
        _beginIntervalID = beginIntervalID;
        _endIntervalID = endIntervalID;
    }

    public MicrosoftDMVClientCallback(boolean isIncludeDatabaseStatistics, int numMinutesForCPUUtilization, boolean fetchQueryStoreRows) {
        _isIncludeDatabaseStatistics = isIncludeDatabaseStatistics;
        _numMinutesForCPUUtilization = numMinutesForCPUUtilization;
        // Passing true fails at once because this constructor has no interval bounds to go with
        // it, so the only accepted value is false.
        if (fetchQueryStoreRows) throw new IllegalStateException("Please specify the begin and end interval times");
        _fetchQueryStoreRows = false;
        // The fixed values -2 and -1 keep begin less than or equal to end, the same ordering the
        // first constructor asserts.
        _beginIntervalID = -2L;
        _endIntervalID = -1L;
    }

    public final DBType getDatabaseType() {
        return DBType.SQL_SERVER;
    }

    public final boolean isIncludeDatabaseStatistics() {
        return _isIncludeDatabaseStatistics;
    }

    public int getNumMinutesForCPUUtilization() {
        return _numMinutesForCPUUtilization;
    }

    public boolean isFetchQueryStoreRows() {
        return _fetchQueryStoreRows;
    }

    public long getBeginIntervalID() {
        return _beginIntervalID;
    }

    public long getEndIntervalID() {
        return _endIntervalID;
    }

    public abstract Date getDatabaseStartupTime();

    public abstract StringBuilder getFilterForExecutedQueriesStatisticsQuery();

    public abstract StringBuilder getFilterForActiveSessionsQuery();

    public abstract StringBuilder getFilterForRestrictingTablesByName(String tableNameColumn);
}
