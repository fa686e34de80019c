/*
 * Wraps a JDBC Statement and forwards each call to it, logging at debug level on the server
 * database category. For each execution it logs the SQL text, the statement number and how long
 * the call took. Query results come back as a dynamic ResultSet proxy whose handler is a
 * JdbcDebugProxy around a ResultSetWrapper, so result set access is wrapped in turn, and each
 * proxy gets the next result set number. Batched SQL is mirrored in a local list only so
 * executeBatch can log it. close closes the base statement and then tells the owning
 * ConnectionWrapper to release this wrapper.
 */
package com.elnovio.pl.system.database.jdbcwrappers;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class StatementWrapper {

  private static final String DURATION = " Duration: ";
  private static final String EXECUTING_BATCH = "Executing Batch: ";
  private static final String EXECUTING_QUERY = "Executing Query: ";
  private static final String EXECUTING_STATEMENT = "Executing Statement: ";
  private static final String EXECUTING_UPDATE = "Executing Update: ";
  private static final String FINISHED_EXECUTING_BATCH = "Finished Executing Batch: ";
  private static final String FINISHED_EXECUTING_QUERY = "Finished Executing Query: ";
  private static final String FINISHED_EXECUTING_STATEMENT = "Finished Executing Statement: ";
  private static final String FINISHED_EXECUTING_UPDATE = "Finished Executing Update: ";
  protected static final String NUMBER_OF_ROWS_MODIFIED = " Number of Rows Modified: ";
  private static final String RETURN_CODES = " Return codes: ";
  private static final String TEXT = " Text: ";

  ConnectionWrapper _connectionWrapper;
  Connection _wrappedConnection;
  /**
   * Number assigned by the creator and repeated in every log line, so the start and finish
   * messages of one statement can be matched.
   */
  int _statementNumber;
  private Statement _baseStatement;
  /**
   * Copy of the SQL strings passed to addBatch, kept only for logging. It is created on the first
   * addBatch and emptied by clearBatch and after executeBatch returns.
   */
  private List _batchSQL;
  /**
   * Counter for result sets handed out. The first wrapped result set gets 0 and each later one
   * gets the next value.
   */
  int _resultSetNumber = 0;
  ResultSet _wrappedResultSet;
  /**
   * Created at construction, so its stack trace records where this statement was opened;
   * getException returns it.
   */
  private Exception _exception;

  public StatementWrapper(ConnectionWrapper connectionWrapper,
                          Statement baseStatement,
                          int statementNumber) {
    _connectionWrapper = connectionWrapper;
    // getConnection returns this value, taken from the ConnectionWrapper, not the base statement's
    // own getConnection.
    _wrappedConnection = _connectionWrapper.getWrappedConnection();
    _statementNumber = statementNumber;
    _baseStatement = baseStatement;
    PLLoggerCategory.SERVER_DATABASE.debug("*** creating new statement wrapper "+baseStatement);
    _exception = new Exception("Exception to track statements that aren't getting closed");
  }

  public ResultSet executeQuery(String sql) throws SQLException {
    PLLoggerCategory.SERVER_DATABASE.debug(EXECUTING_QUERY
      + _statementNumber
      + TEXT
      + sql);
    // Timing uses wall-clock milliseconds around the driver call only, so time spent reading rows
    // later is not counted here.
    long beginMillis = System.currentTimeMillis();
    ResultSet baseResultSet = _baseStatement.executeQuery(sql);
    long endMillis = System.currentTimeMillis();
    long durationMillis = endMillis - beginMillis;
    PLLoggerCategory.SERVER_DATABASE.debug(FINISHED_EXECUTING_QUERY
      + _statementNumber
      + DURATION
      + durationMillis);
    // The end time of execution goes to the ResultSetWrapper. The post-increment gives this result
    // set the current number, for example 0 for the first and then 1.
    _wrappedResultSet = (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(),
                                                           new Class[]{ResultSet.class},
                                                           new JdbcDebugProxy(
                                                             new ResultSetWrapper(_connectionWrapper,
                                                               _baseStatement,
                                                               _statementNumber,
                                                               baseResultSet,
                                                               _resultSetNumber++,
                                                               endMillis)));
    return _wrappedResultSet;
  }

  public int executeUpdate(String sql) throws SQLException {
    PLLoggerCategory.SERVER_DATABASE.debug(EXECUTING_UPDATE
      + _statementNumber
      + TEXT
      + sql);
    long beginMillis = System.currentTimeMillis();
    // For updates, the driver's return value is logged as the number of rows modified.
    int retcode = _baseStatement.executeUpdate(sql);
    long durationMillis = System.currentTimeMillis() - beginMillis;
    PLLoggerCategory.SERVER_DATABASE.debug(FINISHED_EXECUTING_UPDATE
      + _statementNumber
      + DURATION
      + durationMillis
      + NUMBER_OF_ROWS_MODIFIED
      + retcode);
    return retcode;
  }

  public void close() throws SQLException {
    _baseStatement.close();
    // Releasing tells the owning ConnectionWrapper that this wrapper is done. It happens only
    // after the base statement has been closed.
    _connectionWrapper.releaseStatement(this);
    PLLoggerCategory.SERVER_DATABASE.debug("*** closing statement "+_baseStatement);
  }

  public SQLWarning getWarnings() throws SQLException {
    return _baseStatement.getWarnings();
  }

  public void clearWarnings() throws SQLException {
    _baseStatement.clearWarnings();
  }

  public int getMaxFieldSize() throws SQLException {
    return _baseStatement.getMaxFieldSize();
  }

  public void setMaxFieldSize(int max) throws SQLException {
    _baseStatement.setMaxFieldSize(max);
  }

  public int getMaxRows() throws SQLException {
    return _baseStatement.getMaxRows();
  }

  public void setMaxRows(int max) throws SQLException {
    _baseStatement.setMaxRows(max);
  }

  public void setEscapeProcessing(boolean enable) throws SQLException {
    _baseStatement.setEscapeProcessing(enable);
  }

  public int getQueryTimeout() throws SQLException {
    return _baseStatement.getQueryTimeout();
  }

  public void setQueryTimeout(int seconds) throws SQLException {
    _baseStatement.setQueryTimeout(seconds);
  }

  public void addBatch(String sql) throws SQLException {
    // Created lazily, so a statement that never batches holds no list.
    if (_batchSQL == null) {
      _batchSQL = new ArrayList();
    }
    _batchSQL.add(sql);
    _baseStatement.addBatch(sql);
  }

  public void clearBatch() throws SQLException {
    // The null check is needed because clearBatch may be called before any addBatch.
    if (_batchSQL != null) {
      _batchSQL.clear();
    }
    _baseStatement.clearBatch();
  }

  public int[] executeBatch() throws SQLException {
    // The start time is taken before the log text is built, so the reported duration includes
    // building and writing the start message.
    long beginMillis = System.currentTimeMillis();
    StringBuffer sb = new StringBuffer();
    if (_batchSQL != null) {
      // One line per batched statement: entries A and B log as a newline, then "0: A", a newline,
      // then "1: B". With no addBatch, the text part is empty.
      for (int index = 0; index < _batchSQL.size(); index++) {
        sb.append("\n" + index + ": " + _batchSQL.get(index));
      }
    }
    PLLoggerCategory.SERVER_DATABASE.debug(EXECUTING_BATCH
      + _statementNumber
      + TEXT
      + sb.toString());
    int[] retcodes = _baseStatement.executeBatch();
    long duration = System.currentTimeMillis() - beginMillis;
    sb = new StringBuffer();
    // Each driver return code is listed by batch index in the same format; codes 1 and 3 log as
    // "0: 1" and "1: 3" on separate lines.
    for (int index = 0; index < retcodes.length; index++) {
      sb.append("\n" + index + ": " + retcodes[index]);
    }
    PLLoggerCategory.SERVER_DATABASE.debug(FINISHED_EXECUTING_BATCH
      + _statementNumber
      + DURATION
      + duration
      + RETURN_CODES
      + sb.toString());
    // Cleared so the next batch logs only its own statements, in step with JDBC resetting the
    // statement's batch once executeBatch returns.
    if (_batchSQL != null) {
      _batchSQL.clear();
    }
    return retcodes;
  }

  public Connection getConnection() throws SQLException {
    return _wrappedConnection;
  }

  public int getResultSetConcurrency() throws SQLException {
    return _baseStatement.getResultSetConcurrency();
  }

  public int getResultSetType() throws SQLException {
    return _baseStatement.getResultSetType();
  }

  public int getFetchDirection() throws SQLException {
    return _baseStatement.getFetchDirection();
  }

  public void setFetchDirection(int direction) throws SQLException {
    _baseStatement.setFetchDirection(direction);
  }

  public int getFetchSize() throws SQLException {
    return _baseStatement.getFetchSize();
  }

  public void setFetchSize(int rows) throws SQLException {
    _baseStatement.setFetchSize(rows);
  }

  public void cancel() throws SQLException {
    _baseStatement.cancel();
  }

  public void setCursorName(String name) throws SQLException {
    _baseStatement.setCursorName(name);
  }

  public boolean execute(String sql) throws SQLException {
    PLLoggerCategory.SERVER_DATABASE.debug(EXECUTING_STATEMENT
      + _statementNumber
      + TEXT
      + sql);
    long beginMillis = System.currentTimeMillis();
    // Only timing is logged here. Whether a result set or an update count came back is left to
    // getResultSet and getUpdateCount.
    boolean retcode = _baseStatement.execute(sql);
    long durationMillis = System.currentTimeMillis() - beginMillis;
    PLLoggerCategory.SERVER_DATABASE.debug(FINISHED_EXECUTING_STATEMENT
      + _statementNumber
      + DURATION
      + durationMillis);
    return retcode;
  }

  public ResultSet getResultSet() throws SQLException {
    ResultSet baseResultSet = _baseStatement.getResultSet();
    // When there is no current result, it returns null without creating a proxy or using up a
    // result set number.
    if (baseResultSet == null) {
      return null;
    }
    // Here the end time is when the result set is fetched, not when execute finished, because the
    // execute call's timing is not kept.
    long endMillis = System.currentTimeMillis();
    _wrappedResultSet = (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(),
                                                           new Class[]{ResultSet.class},
                                                           new JdbcDebugProxy(
                                                             new ResultSetWrapper(_connectionWrapper,
                                                               _baseStatement,
                                                               _statementNumber,
                                                               baseResultSet,
                                                               _resultSetNumber++,
                                                               endMillis)));
    return _wrappedResultSet;
  }

  public int getUpdateCount() throws SQLException {
    return _baseStatement.getUpdateCount();
  }

  public boolean getMoreResults() throws SQLException {
    return _baseStatement.getMoreResults();
  }

  /**
   * Package-private, so only this package can read the statement number and the creation trace.
   */
  int getStatementNumber() {
    return _statementNumber;
  }

  Exception getException() {
    return _exception;
  }
}
