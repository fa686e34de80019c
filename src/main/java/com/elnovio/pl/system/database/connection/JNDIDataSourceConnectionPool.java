/*
 * Hands out JDBC connections from a DataSource found through JNDI and resets each one before
 * returning it. The constructor looks the data source up by name and reads a flag from the JNDI
 * pool configuration. getConnection takes a connection from the data source and may wrap it in a
 * numbered debug proxy. It then restores isolation and read-only state, runs the set statements
 * stored by setStatementsToExecuteUponConnectionInitialization, and turns autocommit off.
 * verifyAndTrimConnInitStmts uses the same flag to decide whether check queries run. The close,
 * disconnect, invalidate and size methods do nothing, or log a warning and return 0.
 */
package com.elnovio.pl.system.database.connection;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.jdbcwrappers.ConnectionDebugHandler;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.pl.exception.GWLifecycleException;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.jetbrains.annotations.NotNull;

/**
 * A connection pool implementation which uses jdbc datasource lookup via JNDI (Java Naming and Directory Interface).
 */
class JNDIDataSourceConnectionPool implements ConnectionPool {

  /**
   * Set statements run on every connection handed out; empty until
   * setStatementsToExecuteUponConnectionInitialization replaces it with the list it is given.
   */
  private List<ConnectionInitializationStatement> _connInitStmts = Collections.emptyList();

  /**
   * Prefix for the warnings from close and the size methods, which this pool cannot answer.
   */
  private static String WARN_MSG = "DataSource does not support operation: ";

  protected DataSource _dataSource = null;
  protected String _dataSourceName;
  /**
   * When true, verifyAndTrimConnInitStmts runs check queries instead of returning the statements
   * unchanged.
   */
  protected boolean _isConnectionsInitializedForApplication;
  /**
   * Atomic, so concurrent getConnection calls give each debug proxy a distinct number, starting at
   * 0.
   */
  protected AtomicInteger _connectionNumber = new AtomicInteger(0);

  /**
   * Sets no name and does no lookup or configuration read.
   */
  JNDIDataSourceConnectionPool() {
  }

  public JNDIDataSourceConnectionPool(String datasourceName) {
    _dataSourceName = datasourceName;
    // A null name fails with DBException before any JNDI lookup is tried.
    if (_dataSourceName == null) {
      throw new DBException(new DisplayKey("Java.Database.DBException.NoJndiDatasourceNameConfigured"));
    }

    PLLoggerCategory.SERVER_DATABASE.info(gw.api.locale.DisplayKey.get("Java.Database.LookingUpJndiDatasource", _dataSourceName));
    lookupJNDIDataSource();
    PLLoggerCategory.SERVER_DATABASE.info("Using JNDI datasource " + _dataSourceName);
    _isConnectionsInitializedForApplication = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getJndiConnectionPoolXMLNode().isConnectionsInitializedForApplication();
  }

  /**
   * Tries the name as given, then relative to java:/comp/env, so "jdbc/app" is tried as "jdbc/app"
   * and then as java:/comp/env/jdbc/app. If both fail, the second error is added as suppressed to
   * the first, which is wrapped in DBException.
   */
  private void lookupJNDIDataSource() {
    try {
      Context initContext = new InitialContext();
      _dataSource = (DataSource) initContext.lookup(_dataSourceName);
    } catch (NamingException e) {
      // fall back to looking up the datasource in the java:/comp/env context
      try {
        Context initContext = new InitialContext();
        Context envContext = (Context) initContext.lookup("java:/comp/env");
        _dataSource = (DataSource) envContext.lookup(_dataSourceName);
      } catch (NamingException e2) {
        e.addSuppressed(e2);
        throw new DBException(new DisplayKey("Java.Database.DBException.FailedToFindDatasource"), new Object[]{_dataSourceName}, e);
      }
    }
  }

  @Override
  public List<ConnectionInitializationStatement> verifyAndTrimConnInitStmts(final Connection conn, List<ConnectionInitializationStatement> connInitStmts) {
    if (_isConnectionsInitializedForApplication) {
      boolean initStmtInError = false;
      List<ConnectionInitializationStatement> trimmedConnInitStmts = new ArrayList<>();
      try {
        for (ConnectionInitializationStatement connInitStmt : connInitStmts) {
          if (connInitStmt.getCheckStmt() != null) {
            ResultSet resultSet = conn.createStatement().executeQuery(connInitStmt.getCheckStmt());
            // An empty result set counts as a failure, like any first-column value other than 1.
            Integer result = resultSet.next() ? resultSet.getInt(1) : null;
            if (result != null && result == 1) {
              PLLoggerCategory.SERVER_DATABASE.info(gw.api.locale.DisplayKey.get("Java.Database.ConnectionInitializationStatementPassed", connInitStmt.getCheckStmt()));
            } else {
              PLLoggerCategory.SERVER_DATABASE.error(gw.api.locale.DisplayKey.get("Java.Database.ConnectionInitializationStatementFailed", connInitStmt.getCheckStmt(), connInitStmt.getSetStmt()));
              initStmtInError = true;
            }
          } else {
            trimmedConnInitStmts.add(connInitStmt);
          }
        }
        // Throws only after the loop ends, so every failing check has been logged first.
        if (initStmtInError) {
          throw new RuntimeException(new GWLifecycleException(gw.api.locale.DisplayKey.get("Java.Database.ConnectionInitializationNotVerified")));
        } else {
          return trimmedConnInitStmts;
        }
      } catch (SQLException e) {
        throw new RuntimeException(e);
      }
    } else {
      // With the flag off, no query runs and the list is returned as given.
      return connInitStmts;
    }
  }

  @Override
  public boolean isExternallyManaged() {
    return true;
  }

  @Override
  public String getDatabaseIdentifier() {
    return _dataSourceName;
  }

  @Override
  public Connection getConnection() {
    // Declared outside the try so the catch can close a connection that was obtained but failed
    // during initialization.
    Connection connection = null;
    try {
      connection = _dataSource.getConnection();
      if (PLLoggerCategory.SERVER_DATABASE.isDebugEnabled()) {
        // Wrapping comes before initialization, so the reset calls also pass through the debug
        // proxy.
        connection = debugConnection(connection);
      }
      initializeConnection(connection);

      return connection;
    } catch (SQLException e) {
      // A failure while closing is only printed, so the DBException still carries the original
      // error.
      try {
        if (connection != null) {
          connection.close();
        }
      } catch (SQLException sqle) {
        sqle.printStackTrace();
      }

      throw new DBException(new DisplayKey("Java.Database.DBException.ErrorGettingConnection"), e);
    }
  }

  /**
   * The datasource is managed by an external mechanism, so invalidation requests are ignored.
   */
  @Override
  public void invalidateConnection(@NotNull Connection connection, @NotNull String reason, @NotNull Throwable throwable) {
    // do nothing
  }

  /**
   * Wraps the connection in a debugging proxy.
   */
  private Connection debugConnection(Connection conn) {
    // The proxy exposes only the Connection interface and takes the next number from
    // _connectionNumber.
    return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Connection.class}, new ConnectionDebugHandler(conn, _connectionNumber.getAndIncrement()));
  }

  @Override
  public void disconnectFromDatabase() {
    // deliberate no-op; the pool is managed externally
  }

  @Override
  public void close() {
    PLLoggerCategory.SERVER_DATABASE.warn(WARN_MSG + "close");
  }

  @Override
  public int getNumActiveConnections() {
    PLLoggerCategory.SERVER_DATABASE.warn(WARN_MSG + "getNumActiveConnections");
    // Warns and returns 0 because a plain DataSource gives no connection counts.
    return 0;
  }

  @Override
  public int getNumIdleConnections() {
    PLLoggerCategory.SERVER_DATABASE.warn(WARN_MSG + "getNumIdleConnections");
    return 0;
  }

  @Override
  public void setStatementsToExecuteUponConnectionInitialization(List<ConnectionInitializationStatement> statements) {
    _connInitStmts = statements;
  }

  @Override
  public int getSize() {
    PLLoggerCategory.SERVER_DATABASE.warn(WARN_MSG + "getSize");
    return 0;
  }

  /**
   * If isolation is not READ_COMMITTED, autocommit is turned on before isolation is changed. Set
   * statements then run, and autocommit is turned off last, so every caller gets a connection in
   * manual-commit mode. The profiler frame is popped even when an SQLException escapes.
   */
  private void initializeConnection(Connection conn) throws SQLException {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.EXTERNAL_CONN_POOL_INIT_NEW_CONN);
    // Set to the default- in case the last user on it changed it.
    try {
      if (conn.getTransactionIsolation() != Connection.TRANSACTION_READ_COMMITTED) {
        conn.setAutoCommit(true);
        conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
      }

      // Always default this value, except on Oracle
      if (!DBType.getCurrentType().isOracle()) {
        // The read-only flag is reset to false on every database type except Oracle.
        conn.setReadOnly(false);
      }

      executeInitializationStatements(conn);

      // now set it to not autocommit
      conn.setAutoCommit(false);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  private void executeInitializationStatements(Connection connection) throws SQLException {
    // One Statement is reused for all set statements and closed afterwards; an SQLException stops
    // the remaining statements and reaches getConnection, which closes the connection.
    try (Statement statement = connection.createStatement()) {
      for (ConnectionInitializationStatement connInitStmt : _connInitStmts) {
        ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.EXTERNAL_CONN_POOL_INIT_NEW_CONN_SET_STATEMENT);
        try {
          // The SQL is recorded on the frame before it runs, so it is present even when execution
          // fails.
          profilerFrame.setPropertyValue("Sql", connInitStmt.getSetStmt());
          statement.executeUpdate(connInitStmt.getSetStmt());
        } finally {
          Profiler.pop(profilerFrame);
        }
      }
    }
  }
}
