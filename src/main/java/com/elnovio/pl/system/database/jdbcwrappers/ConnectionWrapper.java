/*
 * Stands between the application and a driver Connection, logging connection lifecycle and
 * transaction calls through the SERVER_DATABASE logger category and tracking the statements
 * created from it. Each statement factory gets a driver statement and wraps it in a
 * StatementWrapper, PreparedStatementWrapper or CallableStatementWrapper numbered from a
 * per-connection counter. It records that wrapper as open and returns a dynamic proxy of the JDBC
 * interface, whose calls JdbcDebugProxy routes to the wrapper. Wrappers leave the open set only
 * through releaseStatement. Commit, rollback and close first report any wrappers still in the set,
 * logging the exception each one holds.
 */
package com.elnovio.pl.system.database.jdbcwrappers;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*
 * Used for debugging - acts as a wrapper for java.sql.Connection -
 * in debug mode, logs all actions performed against the connection.
 */
public class ConnectionWrapper
{
  /**
   * Message prefixes; the code below appends a connection number, SQL text or new setting value to
   * them before logging.
   */
  private static final String CREATING_CONNECTION = "Creating Connection: ";
  private static final String CLOSING_CONNECTION = "Closing Connection: ";

  private static final String SETTING_TRANSACTION_ISOLATION = "Setting Transaction Isolation to: ";
  private static final String SETTING_HOLDABILITY = "Setting Holdability to: ";
  private static final String SETTING_AUTOCOMMIT = "Setting AutoCommit to: ";
  private static final String COMMITTING = "Committing on Connection: ";
  private static final String ON_CONNECTION = " on Connection: ";
  private static final String ROLLING_BACK = "Rolling Back on Connection: ";
  private static final String SETTING_READ_ONLY = "Setting Read Only to: ";

  private static final String PREPARING = "Preparing: ";
  private static final String PREPARING_CALL = "Preparing Call: ";

  private static final String SETTING_SAVEPOINT = "Setting Savepoint: ";
  private static final String SETTING_SAVEPOINT_WITHOUT_NAME = "Setting Savepoint Without Name: ";
  private static final String RELEASING_SAVEPOINT = "Releasing Savepoint: ";
  private static final String ROLLING_BACK_TO_SAVEPOINT = "Rolling Back to Savepoint: ";

  /**
   * Identifies this connection in its log lines and is fixed at construction.
   */
  private int _connectionNumber;
  /**
   * Per-connection counter read with a post-increment, so the first statement of any kind is #0
   * and the next #1. The driver call is an earlier constructor argument, so if the driver throws,
   * no number is consumed.
   */
  private int _statementNumber = 0;

  private Connection _baseConnection;

  /**
   * Wrappers created here and not yet passed to releaseStatement; a non-empty set at commit,
   * rollback, close or an isolation change is reported as unexpected.
   */
  private Set _openStatements = new HashSet();

  /**
   * Logs creation at once, so every constructed wrapper gets a log line whether or not the
   * connection is later used.
   */
  public ConnectionWrapper(Connection baseConnection, int connectionNumber)
  {
    _baseConnection = baseConnection;
    _connectionNumber = connectionNumber;
    PLLoggerCategory.SERVER_DATABASE.debug(CREATING_CONNECTION + _connectionNumber);
  }

  public Statement createStatement()
      throws SQLException
  {
    // The wrapper joins the open set before the proxy is built, and callers receive the proxy, not
    // the wrapper; the proxy uses this class's loader and exposes only the Statement interface.
    StatementWrapper statementWrapper = new StatementWrapper(this, _baseConnection.createStatement(), _statementNumber++);
    _openStatements.add(statementWrapper);
    return (Statement) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Statement.class },
        new JdbcDebugProxy(statementWrapper));
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency)
      throws SQLException
  {
    StatementWrapper statementWrapper = new StatementWrapper(this,
        _baseConnection.createStatement(resultSetType, resultSetConcurrency), _statementNumber++);
    _openStatements.add(statementWrapper);
    return (Statement) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Statement.class },
        new JdbcDebugProxy(statementWrapper));
  }

  /**
   * The SQL is logged before the driver prepares it, so a statement that fails to prepare still
   * appears in the log but is never added to the open set.
   */
  public PreparedStatement prepareStatement(String sql)
      throws SQLException
  {
    PLLoggerCategory.SERVER_DATABASE.debug(PREPARING + sql);
    PreparedStatementWrapper preparedStatementWrapper = new PreparedStatementWrapper(this,
        _baseConnection.prepareStatement(sql), _statementNumber++, sql);
    _openStatements.add(preparedStatementWrapper);
    return (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] { PreparedStatement.class }, new JdbcDebugProxy(preparedStatementWrapper));
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
      throws SQLException
  {
    PLLoggerCategory.SERVER_DATABASE.debug(PREPARING + sql);
    PreparedStatementWrapper preparedStatementWrapper = new PreparedStatementWrapper(this,
        _baseConnection.prepareStatement(sql, resultSetType, resultSetConcurrency), _statementNumber++, sql);
    _openStatements.add(preparedStatementWrapper);
    return (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] { PreparedStatement.class }, new JdbcDebugProxy(preparedStatementWrapper));
  }

  /**
   * Same pattern as prepareStatement, but the CallableStatementWrapper behind the proxy is what
   * supplies out-parameter registration and getters.
   */
  public CallableStatement prepareCall(String sql)
      throws SQLException
  {
    PLLoggerCategory.SERVER_DATABASE.debug(PREPARING_CALL + sql);
    CallableStatementWrapper callableStatementWrapper = new CallableStatementWrapper(this, _baseConnection.prepareCall(sql),
        _statementNumber++, sql);
    _openStatements.add(callableStatementWrapper);
    return (CallableStatement) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { CallableStatement.class },
        new JdbcDebugProxy(callableStatementWrapper));
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
      throws SQLException
  {
    PLLoggerCategory.SERVER_DATABASE.debug(PREPARING_CALL + sql);
    CallableStatementWrapper callableStatementWrapper = new CallableStatementWrapper(this,
        _baseConnection.prepareCall(sql, resultSetType, resultSetConcurrency), _statementNumber++, sql);
    _openStatements.add(callableStatementWrapper);
    return (CallableStatement) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { CallableStatement.class },
        new JdbcDebugProxy(callableStatementWrapper));
  }

  public String nativeSQL(String sql)
      throws SQLException
  {
    return _baseConnection.nativeSQL(sql);
  }

  public void setAutoCommit(boolean enableAutoCommit)
      throws SQLException
  {
    PLLoggerCategory.SERVER_DATABASE.debug(SETTING_AUTOCOMMIT + enableAutoCommit);
    _baseConnection.setAutoCommit(enableAutoCommit);
  }

  public boolean getAutoCommit()
      throws SQLException
  {
    return _baseConnection.getAutoCommit();
  }

  public void rollback()
      throws SQLException
  {
    // The report only logs; the rollback goes ahead however many statements are open.
    dumpUnexpectedlyOpenStatements(" open Statements found when rolling back transaction");
    PLLoggerCategory.SERVER_DATABASE.debug(ROLLING_BACK + _connectionNumber);
    _baseConnection.rollback();
  }

  public void commit()
      throws SQLException
  {
    dumpUnexpectedlyOpenStatements(" open Statements found when committing transaction");
    PLLoggerCategory.SERVER_DATABASE.debug(COMMITTING + _connectionNumber);
    _baseConnection.commit();
  }

  public void close()
      throws SQLException
  {
    // Closing the driver connection does not clear the open set, so wrappers still listed stay
    // there after this call.
    dumpUnexpectedlyOpenStatements(" open Statements found when closing connection");
    PLLoggerCategory.SERVER_DATABASE.debug(CLOSING_CONNECTION + _connectionNumber);
    _baseConnection.close();
  }

  public boolean isClosed()
      throws SQLException
  {
    return _baseConnection.isClosed();
  }

  public DatabaseMetaData getMetaData()
      throws SQLException
  {
    return _baseConnection.getMetaData();
  }

  public void setReadOnly(boolean readOnly)
      throws SQLException
  {
    PLLoggerCategory.SERVER_DATABASE.debug(SETTING_READ_ONLY + readOnly);
    _baseConnection.setReadOnly(readOnly);
  }

  public boolean isReadOnly()
      throws SQLException
  {
    return _baseConnection.isReadOnly();
  }

  public void setCatalog(String catalog)
      throws SQLException
  {
    _baseConnection.setCatalog(catalog);
  }

  public String getCatalog()
      throws SQLException
  {
    return _baseConnection.getCatalog();
  }

  public SQLWarning getWarnings()
      throws SQLException
  {
    return _baseConnection.getWarnings();
  }

  public void clearWarnings()
      throws SQLException
  {
    _baseConnection.clearWarnings();
  }

  public void setTypeMap(Map map)
      throws SQLException
  {
    _baseConnection.setTypeMap(map);
  }

  public Map getTypeMap()
      throws SQLException
  {
    return _baseConnection.getTypeMap();
  }

  public void setTransactionIsolation(int level)
      throws SQLException
  {
    // Only the count is logged here, unlike commit, rollback and close, which also dump each open
    // statement's exception.
    if (_openStatements.size() > 0)
      PLLoggerCategory.SERVER_DATABASE.debug("### " + _openStatements.size() + " open Statements found when setting transaction isolation");
    PLLoggerCategory.SERVER_DATABASE.debug(SETTING_TRANSACTION_ISOLATION + level);
    _baseConnection.setTransactionIsolation(level);
  }

  public int getTransactionIsolation()
      throws SQLException
  {
    return _baseConnection.getTransactionIsolation();
  }

  /**
   * Package-private access to the driver connection for other classes in this package.
   */
  Connection getWrappedConnection()
  {
    return _baseConnection;
  }

  void releaseStatement(StatementWrapper statementWrapper)
  {
    // Removing a wrapper that is not in the set has no effect, so a repeated release changes
    // nothing.
    _openStatements.remove(statementWrapper);
  }

  /**
   * Writes a header with the count and msg, then for each open wrapper prints its stored
   * exception's stack trace to standard output and logs it at debug level with a running index
   * from 0. Iteration follows HashSet order, so these indexes need not match statement numbers or
   * creation order.
   */
  private void dumpUnexpectedlyOpenStatements(String msg)
  {
    if (_openStatements.size() > 0)
    {
      PLLoggerCategory.SERVER_DATABASE.debug("### " + _openStatements.size() + msg);

      Iterator i = _openStatements.iterator();
      int index = 0;
      while (i.hasNext())
      {
        StatementWrapper sw = (StatementWrapper) i.next();
        Exception e = sw.getException();
        e.printStackTrace(System.out);
        PLLoggerCategory.SERVER_DATABASE.debug("Statement #" + index++ + ":", e);
      }
    }
  }
}
