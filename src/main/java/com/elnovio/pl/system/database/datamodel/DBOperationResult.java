package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;

import gw.pl.util.Assert;

import java.util.Date;
import java.util.List;

import typekey.SQLStatementType;

/**
 * Holds information from a database operation performed on a table.
 */
public class DBOperationResult {
  /** Timestamp when the statement was started */
  private Date _startTime;
  /** Timestamp when the statement ended */
  private Date _endTime;
  /** Number of rows affected by the operation */
  private int _rowCount;
  /** Type of statement performed (insert, update, etc..) */
  private SQLStatementType _statementType;
  /** Name of table this operation was performed on */
  private String _tableName;
  /**
   * This is null for merged results.
   */
  private String _sql;

  public DBOperationResult (Date startTime, Date endTime,
                            int rowCount, SQLStatementType statementType, String tableName, String sql) {
    this._startTime = startTime;
    this._endTime = endTime;
    this._rowCount = rowCount;
    this._statementType = statementType;
    this._tableName = tableName;
    _sql = sql;
  }

  /**
   * The statement type and SQL text come from the wrapper.
   */
  public DBOperationResult(Date startTime, Date endTime, int rowCount, String tableName, WrappedSQLStatement wrapper)
  {
    this(startTime, endTime, rowCount, wrapper.getStatementType(), tableName, wrapper.getSql());
  }

  /**
   * Returns the timestamp when the statement was started
   *
   * @return the timestamp when the statement was started
   */
  public Date getStartTime () {
    return _startTime;
  }

  /**
   * Returns the timestamp when the statement ended
   *
   * @return the timestamp when the statement ended
   */
  public Date getEndTime () {
    return _endTime;
  }

  /**
   * Returns the number of rows affected by the operation
   *
   * @return the number of rows affected by the operation
   */
  public int getRowCount () {
    return _rowCount;
  }

  /**
   * Returns the name of table this operation was performed on
   *
   * @return the name of table this operation was performed on
   */
  public String getTableName ()
  {
    return _tableName;
  }

  public String getSql ()
  {
    return _sql;
  }

  /**
   * Returns the type of statement performed (insert, update, etc..)
   *
   * @return the type of statement performed (insert, update, etc..)
   */
  public SQLStatementType getStatementType ()
  {
    return _statementType;
  }

  /**
   * Returns the table name appended with the operation.
   * Example: PCContactBulkInsert(INSERT)
   *
   * @return table name appended with the operation
   */
  public String getTableNameAndOperation ()
  {
    StringBuilder result = new StringBuilder();
    result.append(_tableName);
    // Merged results have no statement type, so only the table name is returned.
    if (_statementType != null) {
      result.append("(").append(_statementType.getUnlocalizedName()).append(")");
    }
    return result.toString();
  }

  /**
   * Merges results for one table into a single result. It takes the earliest start, the latest end
   * and the sum of the row counts. Statement type and SQL are left null. For example, start 3/end
   * 7 with 5 rows plus start 1/end 5 with 3 rows gives start 1, end 7, 8 rows. Every element must
   * be a DBOperationResult.
   */
  public static DBOperationResult mergeResults (List results) {
    // A message is passed only when the list is empty, so an empty list fails this check.
    Assert.check(results.size() > 0 ? null : "results expected to be non-empty");

    DBOperationResult mergedResult, resultFromList;
    mergedResult = (DBOperationResult) results.get(0);
    int rowCount = mergedResult.getRowCount();
    String tableName = mergedResult.getTableName();
    Date startTime = mergedResult.getStartTime();
    Date endTime = mergedResult.getEndTime();

    for (int i = 1; i < results.size(); i++) {
      resultFromList = (DBOperationResult) results.get(i);
      // Table names are compared with the first element's name, so that name must not be null.
      Assert.check(tableName.equals(resultFromList.getTableName()) ? null : "All tableNames must be the same");
      if (startTime.after(resultFromList.getStartTime())) {
        startTime = resultFromList.getStartTime();
      }
      if (endTime.before(resultFromList.getEndTime())) {
        endTime = resultFromList.getEndTime();
      }
      rowCount += resultFromList.getRowCount();
    }
    mergedResult = new DBOperationResult(startTime, endTime, rowCount, null, tableName, null);
    return mergedResult;
  }
}
