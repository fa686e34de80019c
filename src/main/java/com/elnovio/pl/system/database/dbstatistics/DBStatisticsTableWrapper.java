package com.elnovio.pl.system.database.dbstatistics;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.pl.util.ArgCheck;
import gw.util.CiHashMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DBStatisticsTableWrapper implements Serializable {
  /**
   * Wraps a String name and a set of statements containing the instructions to execute table statistics gathering.
   * A <code>DBStatisticsTableWrapper</code> <b>does not</b>
   * encapsulate the DB statitics gathering itself. Indeed, statistic gathering is likely to be performed (multi-threaded)
   * depending on whether this object will be passed to another thread where the retrieved statements will be executed.
   */

  private final String _tableName;
  /**
   * Table statements sit at the head, in reverse order of adding; histogram statements are
   * appended only when flagged.
   */
  private final List<String> _allStatements = new ArrayList<>();
  private final List<String> _tableStatements = new ArrayList<>();
  /**
   * One statement per column: adding the same column again replaces the earlier statement here,
   * but _allStatements keeps both.
   */
  private final Map<String, String> _histogramStatements = new CiHashMap<>();
  /**
   * Defaults to the creation time, so elapsed time counts from construction unless setStartTime is
   * called.
   */
  private Date _startTime = PLDependencies.getSystemClock().getDateTime();
  private Date _endTime;

  public DBStatisticsTableWrapper(AbstractTable table) {
    ArgCheck.nonNull(table, "table");
    _tableName = table.getName();
  }

  protected void addTableStatement(String statement) {
    _tableStatements.add(statement);
    // Each new table statement goes before the earlier ones: adding A then B gives B, A at the
    // front.
    _allStatements.add(0, statement); // Put table statement at the head
  }

  protected void addHistogramStatement(String columnName, String statement, boolean addToAllStatements) {
    _histogramStatements.put(columnName, statement);
    if (addToAllStatements) {
      _allStatements.add(statement);
    }
  }

  public List<String> getTableStatements() {
    return _tableStatements;
  }

  public String getHistogramStatement(String columnName) {
    return _histogramStatements.get(columnName);
  }

  /**
   * Returns a Map containing the ColumnName -> HistogramStatement objects for the current table; this map may be empty.
   */
  public Map<String, String> getHistogramStatements() {
    return _histogramStatements;
  }

  public String getTableName() {
    return _tableName;
  }

  public List<String> getAllStatements() {
    return _allStatements;
  }

  public void setStartTime(Date startTime) {
    _startTime = startTime;
  }

  public Date getStartTime() {
    return _startTime;
  }

  public void setEndTime(Date endTime) {
    _endTime = endTime;
  }

  public Date getEndTime() {
    return _endTime;
  }

  /**
   * Call setEndTime first, because _endTime starts null.
   */
  public long getElapsedDBTime() {
    return _endTime.getTime() - _startTime.getTime();
  }

}
