/*
 * Holds the statistics statements generated for one table: table statements, per-index statements
 * and per-column histogram statements, plus one combined ordered list that is what gets exported
 * or executed. Package code fills it through the protected add methods, and the runner stamps the
 * start and end times around execution; it also carries the table's insert and delete counts.
 */
package com.elnovio.pl.system.database.dbstatistics;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.util.CaseInsensitiveHashMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Wrapper for an AbstractTable which is used to store the update database statistic
 * statements for a table.
 */
public class DBStatisticsTableWrapper {
  private AbstractTable _table;
  private List<String> _allStatements;
  private List<String> _tableStatements;
  private Map<String, String> _indexStatements;
  private Map<String, String> _histogramStatements;
  private Date _startTime;
  private Date _endTime;
  private int _inserts;
  private int _deletes;

  public DBStatisticsTableWrapper(AbstractTable table, int inserts, int deletes) {
    _allStatements = new ArrayList<String>();
    _tableStatements = new ArrayList<String>();
    _indexStatements = new CaseInsensitiveHashMap();
    _histogramStatements = new CaseInsensitiveHashMap();
    // Defaults to the creation time; the runner replaces it when execution begins.
    _startTime = PLDependencies.getSystemClock().getDateTime();
    _table = table;
    _inserts = inserts;
    _deletes = deletes;
  }

  protected void addTableStatement(String statement) {
    // Table statements are added to the front of the list of all statements.
    _tableStatements.add(statement);
    // Inserting at index 0 puts table statements ahead of index and histogram statements; several
    // of them end up in reverse order, so adding A then B gives [B, A, ...].
    _allStatements.add(0, statement);
  }

  protected void addIndexStatement(String indexName, String statement) {
    // Keys ignore case; a second statement for the same index name replaces the map entry, but
    // both stay in the combined list.
    _indexStatements.put(indexName, statement);
    _allStatements.add(statement);
  }

  protected void addHistogramStatement(String histogramName, String statement, boolean addToAllStatements) {
    _histogramStatements.put(histogramName, statement);

    // Histogram statements are only optionally part of the list of all statements.
    if (addToAllStatements) {
      _allStatements.add(statement);
    }
  }

  public List<String> getTableStatements() {
    return _tableStatements;
  }

  public String getIndexStatement(String indexName) {
    return _indexStatements.get(indexName);
  }

  public Map<String, String> getIndexStatements() {
    return _indexStatements;
  }

  public String getHistogramStatement(String columnName) {
    return _histogramStatements.get(columnName);
  }

  public Map<String, String> getHistogramStatements() {
    return _histogramStatements;
  }

  public AbstractTable getTable() {
    return _table;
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

  public long getElapsedDBTime() {
    // Valid only after setEndTime; for example, a start of 1000 ms and an end of 1750 ms give 750.
    return _endTime.getTime() - _startTime.getTime();
  }

  public int getInserts() {
    return _inserts;
  }

  public int getDeletes() {
    return _deletes;
  }
}
