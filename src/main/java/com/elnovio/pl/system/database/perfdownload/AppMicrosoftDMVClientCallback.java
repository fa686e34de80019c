/*
 * Adapts the Microsoft DMV collector to this application. It supplies the CPU utilization window
 * and SQL filter fragments that limit the collected queries, sessions and tables to this
 * application. It also reads a few server facts from the database. The filter methods return
 * StringBuilders holding bare predicate text that the collector splices into its own queries. The
 * database name, startup time and snapshot time are each fetched on first use and cached in
 * fields, so repeated calls during one report return the same values.
 */
package com.elnovio.pl.system.database.perfdownload;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.support.MicrosoftCatalogSupport;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.util.DateTimeUtil;

import gw.datatype.GWJdbcType;

import java.util.Date;
import java.util.List;

/**
 * App specific implementation of the MicrosoftDMVClientCallback class.
 */
public class AppMicrosoftDMVClientCallback extends MicrosoftDMVClientCallback implements AppClientCallback {

  /**
   * The default number of minutes passed to the collector; getNumMinutesForCPUUtilization falls
   * back to it when either time bound is null.
   */
  private static final int NUM_MINUTES_FOR_CPU_UTILIZATION = 256;
  private final boolean _restrictByProductCode;
  private final Date _beginTime;
  private final Date _endTime;
  private String _databaseName = null; // lazily fetch
  private Date _databaseStartupTime = null; // lazily fetch
  private Date _snapshotDateTime; // lazily fetch

  /**
   * Interval-ID variant: passes the begin and end interval IDs to the collector, and keeps the
   * time bounds here for the filters and the CPU window.
   */
  public AppMicrosoftDMVClientCallback(boolean includeDatabaseStatistics, long beginIntervalID,
                                       long endIntervalID, boolean restrictByProductCode, Date beginTime, Date endTime,
                                       boolean isDatabaseConfiguredForUnicodeColumns) {
    super(includeDatabaseStatistics, NUM_MINUTES_FOR_CPU_UTILIZATION,
      isDatabaseConfiguredForUnicodeColumns, beginIntervalID, endIntervalID);
    _restrictByProductCode = restrictByProductCode;
    _beginTime = beginTime;
    _endTime = endTime;
  }

  /**
   * Like the interval-ID constructor, but it tells the collector whether to fetch query store rows
   * instead of giving it an ID range.
   */
  public AppMicrosoftDMVClientCallback(boolean includeDatabaseStatistics, boolean fetchQueryStoreRows, boolean restrictByProductCode,
                                       Date beginTime, Date endTime, boolean isDatabaseConfiguredForUnicodeColumns) {
    super(includeDatabaseStatistics, NUM_MINUTES_FOR_CPU_UTILIZATION,
      fetchQueryStoreRows, isDatabaseConfiguredForUnicodeColumns);
    _restrictByProductCode = restrictByProductCode;
    _beginTime = beginTime;
    _endTime = endTime;
  }

  public String getDatabaseName() {
    if (_databaseName==null) {
      MicrosoftCatalogSupport msCatalogSupport = (MicrosoftCatalogSupport)DatabaseDependencies.getDatabase().getDBCatalogSupport();
      List<Object[]> list = DatabaseDependencies.getDatabaseAccessor().read(
        new GWJdbcType[]{GWJdbcType.VARCHAR},
        msCatalogSupport.getCurrentDatabaseNameSQL());
      // The query is expected to return exactly one row; the first column of that row is cached as
      // the name.
      assert((list!=null)&&(list.size()==1));
      _databaseName = (String)list.get(0)[0];
    }
    return _databaseName;
  }

  /**
   * Returns number of minutes to use to compute CPU utilization.
   */
  @Override
  public int getNumMinutesForCPUUtilization() {
    if (_beginTime != null && _endTime != null) {
      // Attempt to make a smart guess as to how many minutes of data we'll need.
      long diff = _endTime.getTime() - _beginTime.getTime();
      // Milliseconds are cut to whole minutes by integer division, and one is added for the
      // partial minute. From 10:00:00 to 10:30:45 the difference is 1,845,000 ms, which is 1845 s
      // and then 30 min, so 31 is returned.
      int minutesDiff = (int)((diff / 1000) / 60);
      return minutesDiff + 1;
    }

    return super.getNumMinutesForCPUUtilization();
  }

  public StringBuilder getFilterForExecutedQueriesStatisticsQuery() {
    StringBuilder filter = new StringBuilder();
    if (_restrictByProductCode) {
      filter.append(" querytext LIKE '% ")
        .append(Version.getAppCode())
        .append("%' escape '\\'\n");
    }
    // The AND joins the date test to the product-code test only when that test was written. With
    // no restriction and no times, the builder stays empty. With both bounds the result reads like
    // " querytext LIKE ... AND last_execution_time BETWEEN <begin> AND <end>".
    if (_beginTime != null || _endTime != null) {
      if (filter.length() > 0) {
        filter.append(" AND");
      }
      // filter by date
      filter.append(" last_execution_time ");
    }
    if (_beginTime != null) {
      if (_endTime != null) {
        filter.append("BETWEEN ").append(getDateString(_beginTime)).
          append(" AND ").append(getDateString(_endTime));
      } else {
        filter.append(">= ").append(getDateString(_beginTime));
      }
    } else if (_endTime != null) {
      filter.append("<= ").append(getDateString(_endTime));
    }
    return filter;
  }

  public StringBuilder getFilterForActiveSessionsQuery() {
    StringBuilder filter = new StringBuilder();
    // Keeps sessions whose program name starts with the lower-cased table prefix; the trailing SQL
    // comment ends with a newline so later text is not commented out.
    filter.append(" program_name LIKE '")
      .append(SchemaConstants.getConstants().getTablePrefix().toLowerCase())
      .append("%' -- application name\n");
    return filter;
  }

  public StringBuilder getFilterForRestrictingTablesByName(String tableNameExpr) {
    StringBuilder stringBuilder = new StringBuilder();
    // Produces " LOWER(expr) LIKE '<prefix>%'", which keeps tables whose name starts with the
    // table prefix.
    stringBuilder.append(" LOWER(").append(tableNameExpr).append(") LIKE '")
                 .append(SchemaConstants.getConstants().getTablePrefix())
                 .append("%'");
    return stringBuilder;
  }

  private static String getDateString(final Date date) {
    // Renders the date as a SQL timestamp literal through the database support, so it can be
    // written inline into the filter text.
    return DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(
      DateTimeUtil.convertDateToTimestamp(date), GWJdbcType.TIMESTAMP);
  }

  public Date getTimeSnapshotTaken() {
    if(_snapshotDateTime == null) {
      // Read once from the database clock, so every part of the report that asks gets the same
      // snapshot time.
      _snapshotDateTime = DatabaseDependencies.getDatabase().getCurrentTimeFromDatabase();
    }
    return _snapshotDateTime;
  }

  public Date getDatabaseStartupTime() {
    if ( _databaseStartupTime == null ) {
      // The creation date of tempdb serves as the server startup time, because SQL Server
      // recreates tempdb each time it starts. The first column of the first row is cached.
      List<Object[]> list = DatabaseDependencies.getDatabaseAccessor().read(
        new GWJdbcType[]{GWJdbcType.TIMESTAMP},
        "SELECT create_date FROM master.sys.databases WHERE name = 'tempdb'" );
      Object[] row = list.get(0);
      _databaseStartupTime = (Date)row[0];
    }
    return _databaseStartupTime;
  }

}
