/*
 * Supplies a PostgreSQL performance snapshot with the database name, the snapshot time and whether
 * pg_stat_statements is installed, by querying the live database through DatabaseDependencies. The
 * name and the time are each fetched on first request and then cached on the instance, while the
 * extension check queries again on every call. The three constructor flags pass straight to the
 * parent callback.
 */
package com.elnovio.pl.system.database.perfdownload;

import com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo.PostgreSQLPerfInfoClientCallback;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryBuilder;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryRow;

import java.util.Date;
import java.util.List;

public class AppPostgreSQLPerfInfoClientCallback extends PostgreSQLPerfInfoClientCallback implements AppClientCallback {

  public AppPostgreSQLPerfInfoClientCallback(boolean isIncludeDatabaseStatistics, boolean readAutoExplainPlansFromLogs, List<String> logFilesToRead) {
    super(isIncludeDatabaseStatistics, readAutoExplainPlansFromLogs, logFilesToRead);
  }

  /**
   * Null means the value has not been read yet, so each field is filled at most once per callback
   * instance.
   */
  private String _databaseName = null;
  private Date _snapshotDateTime = null;

  public String getDatabaseName() {
    // Ask direct from database instead
    if (_databaseName == null) {
      // current_database() returns the database of the current connection and always yields
      // exactly one row, which the assert below expects.
      String query = "SELECT current_database() AS DBNAME";
      DictionaryQueryBuilder queryBuilder = new DictionaryQueryBuilder().append(query);
      List<DictionaryQueryRow> result = DatabaseDependencies.getDatabaseAccessor().readDictionary(queryBuilder);
      assert (result != null && result.size() == 1);
      _databaseName = result.get(0).getColumnValue(String.class, "DBNAME");
    }

    return _databaseName;
  }

  public Date getTimeSnapshotTaken() {
    // Caching keeps one snapshot's time stable, so later calls for the same snapshot get the same
    // timestamp even though the database clock moves on.
    if (_snapshotDateTime == null) {
      // Get the database system time.
      _snapshotDateTime = DatabaseDependencies.getDatabase().getCurrentTimeFromDatabase();
    }

    return _snapshotDateTime;
  }

  public boolean isPgStatStatementsExtensionInstalled() {
    // The query returns a row only when the extension exists, so a missing extension gives zero
    // rows rather than false.
    String query = "SELECT true extension_exists FROM pg_catalog.pg_extension WHERE extname='pg_stat_statements'";
    DictionaryQueryBuilder queryBuilder = new DictionaryQueryBuilder().append(query);
    List<DictionaryQueryRow> result = DatabaseDependencies.getDatabaseAccessor().readDictionary(queryBuilder);
    // With zero rows the size check fails first, so get(0) is never reached and the method returns
    // false.
    return result.size() == 1 && result.get(0).getColumnValue(Boolean.class, "extension_exists");
  }
}
