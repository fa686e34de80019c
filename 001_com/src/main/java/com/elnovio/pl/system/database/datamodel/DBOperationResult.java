package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.typelist.tl.SQLStatementType;
import com.elnovio.util.Assert;

import java.util.Date;
import java.util.List;

/**
 * This class represents the results of a SQL operation.
 * <p/>
 * Currently the following values are represented:
 * source table name, action type, number of rows affected, time taken to execute the statement.
 * <p/>
 * This class is immutable after construction.
 */
public class DBOperationResult {

  private Date _startTime;
  private Date _endTime;
  private int _rowCount;
  private SQLStatementType _statementType;
  private String _tableName;
  private String _sql;

  /**
   * Creates a result from its individual values.
   *
   * @param startTime, when the operation started
   * @param endTime,   when the operation ended
   * @param rowCount,  the number of rows affected by this operation
   * @param stype,     the type of query executed
   * @param tableName  the name of the table targeted by the operation
   * @param sql        the SQL text of the operation
   */
  public DBOperationResult(Date startTime,
                           Date endTime,
                           int rowCount,
                           SQLStatementType stype,
                           String tableName,
                           String sql) {

    super();
    _startTime = startTime;
    _endTime = endTime;
    _rowCount = rowCount;
    _statementType = stype;
    _tableName = tableName;
    _sql = sql;
  }

  /**
   * Creates a result taking the statement type and SQL from a wrapped statement.
   *
   * @param startTime,    when the operation started
   * @param endTime,      when the operation ended
   * @param rowCount,     the number of rows affected by this operation
   * @param tableName     the name of the table targeted by the operation
   * @param statementType the wrapped statement that was executed
   */
  public DBOperationResult(Date startTime, Date endTime, int rowCount, String tableName, WrappedSQLStatement statementType) {

    // Both the statement type and the SQL come from the wrapped statement. A null wrapped
    // statement throws NullPointerException.
    this(startTime, endTime, rowCount, statementType.getStatementType(), tableName, statementType.getSql());
  }

  public Date getStartTime() {
    return _startTime;
  }

  public Date getEndTime() {
    return _endTime;
  }

  public int getRowCount() {
    return _rowCount;
  }

  public String getTableName() {
    return _tableName;
  }

  public String getSql() {
    return _sql;
  }

  public SQLStatementType getStatementType() {
    return _statementType;
  }

  /**
   * Gives "name(type)", or only the table name when there is no statement type. Merged results
   * have no statement type.
   */
  public String getTableNameAndOperation() {

    StringBuffer sb = new StringBuffer();

    sb.append(_tableName);

    //if the result had a type of statement, then add it in
    if (_statementType != null) {

      sb.append("(").append(_statementType.getUnlocalizedName()).append(")");
    }
    return sb.toString();
  }

  /**
   * Merges multiple operation results.
   *
   * @param results the results to be merged, all must have the same tableName
   * @return one operation result representing all results
   *         The start time is the first start time found for all results.
   *         The end time is the last end time found for all results.
   *         The row count is the sum of all row counts.
   */
  public static DBOperationResult mergeResults(List results) {
    // The assertion fails on an empty list before get(0) is reached. The first result seeds every
    // merged value.
    Assert.check(results.size() > 0 ? null : "results expected to be non-empty");

    DBOperationResult result = (DBOperationResult) results.get(0);

    int rowCount = result.getRowCount();
    String tableName = result.getTableName();
    Date startTime = result.getStartTime();
    Date endTime = result.getEndTime();

    for (int ctr = 1; ctr < results.size(); ctr++) {
      result = (DBOperationResult) results.get(ctr);
      // Compares against the first result's table name. A null name there throws
      // NullPointerException instead of failing the assertion.
      Assert.check(tableName.equals(result.getTableName()) ? null : "All tableNames must be the same");
      // Keeps the earliest start and latest end. For example, starts at 10:00 and 09:55 with ends
      // at 10:05 and 10:02 give a span of 09:55 to 10:05.
      if (startTime.after(result.getStartTime())) { // assign earlier start time
        startTime = result.getStartTime();
      }
      if (endTime.before(result.getEndTime())) { // assign later end time
        endTime = result.getEndTime();
      }
      rowCount += result.getRowCount();
    }
    // The merged result has no statement type and no SQL, since the merged operations may differ.
    return new DBOperationResult(startTime, endTime, rowCount, null, tableName, (String) null);

  }

}
