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

/**
 * Connection pool backed by a DataSource that is looked up through JNDI. The pool itself
 * is managed externally, by the environment that provides the DataSource, so operations
 * such as closing or counting connections are not supported here.
 */
class JNDIDataSourceConnectionPool implements ConnectionPool {

  /**
   * Empty until setStatementsToExecuteUponConnectionInitialization is called, so connections
   * handed out before then run no session set statements.
   */
  private List<ConnectionInitializationStatement> _connInitStmts = Collections.emptyList();

  private static String WARN_MSG = "DataSource does not support operation: ";

  protected DataSource _dataSource = null;
  protected String _dataSourceName;
  protected boolean _isConnectionsInitializedForApplication;
  /**
   * Sequence number for debug proxies; atomic so concurrent getConnection callers each get a
   * distinct number.
   */
  protected AtomicInteger _connectionNumber = new AtomicInteger(0);

  JNDIDataSourceConnectionPool() {
  }

  public JNDIDataSourceConnectionPool( String datasourceName ) {
    _dataSourceName = datasourceName;
    // Fails early with a configuration error instead of attempting a JNDI lookup with no name.
    if (_dataSourceName == null) {
      throw new DBException(new DisplayKey("Java.Database.DBException.NoJndiDatasourceNameConfigured"));
    }
    PLLoggerCategory.SERVER_DATABASE.info(gw.api.locale.DisplayKey.get("Java.Database.LookingUpJndiDatasource",_dataSourceName));
    lookupJNDIDataSource();
    PLLoggerCategory.SERVER_DATABASE.info("Using JNDI datasource " + _dataSourceName);

    // Read once here. It decides whether verifyAndTrimConnInitStmts checks statements or passes
    // them all through.
    _isConnectionsInitializedForApplication = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getJndiConnectionPoolXMLNode().isConnectionsInitializedForApplication();
  }

  /**
   * Tries the name as given first, then relative to java:/comp/env. If both fail, the second
   * failure is attached to the first as suppressed, so the DBException carries both lookups.
   */
  private void lookupJNDIDataSource() {
    try {
      Context initContext = new InitialContext();
      _dataSource = (DataSource) initContext.lookup(_dataSourceName);
    } catch (NamingException e) {
      // Fall back to looking the datasource up under java:/comp/env
      try {
        Context initContext = new InitialContext();
        Context envContext = (Context) initContext.lookup("java:/comp/env");
        _dataSource = (DataSource) envContext.lookup(_dataSourceName);
      } catch (NamingException e2) {
        // No need to get too fancy, just make a suppressed exception
        e.addSuppressed(e2);
        throw new DBException(new DisplayKey("Java.Database.DBException.FailedToFindDatasource"), new Object[] {_dataSourceName}, e);
      }
    }
  }


  @Override
  public List<ConnectionInitializationStatement> verifyAndTrimConnInitStmts(final Connection conn, List<ConnectionInitializationStatement> connInitStmts) {
    // Statements that have a check query are verified, not kept. The check passes only when the
    // first column of its first row is 1; an empty result counts as a failure. Statements without
    // a check are returned for execution on each new connection.
    if (_isConnectionsInitializedForApplication) {
      boolean initStmtInError = false;
      List<ConnectionInitializationStatement> trimmedConnInitStmts = new ArrayList<ConnectionInitializationStatement>();
      try {
        Statement stmtVisitor;
        for (ConnectionInitializationStatement connInitStmt : connInitStmts) {
          if (connInitStmt.getCheckStmt() != null) {
            stmtVisitor = conn.createStatement();
            ResultSet resultSet = stmtVisitor.executeQuery(connInitStmt.getCheckStmt());
            Integer result = resultSet.next() ? resultSet.getInt(1) : null;
            if (result != null && result == 1) {
              PLLoggerCategory.SERVER_DATABASE.info(gw.api.locale.DisplayKey.get("Java.Database.ConnectionInitializationStatementPassed",connInitStmt.getCheckStmt()));
            } else {
              PLLoggerCategory.SERVER_DATABASE.error(gw.api.locale.DisplayKey.get("Java.Database.ConnectionInitializationStatementFailed",connInitStmt.getCheckStmt(),connInitStmt.getSetStmt()));
              initStmtInError = true;
            }
          } else {
            trimmedConnInitStmts.add(connInitStmt);
          }
        }
        // Thrown only after the loop so that every failing check is logged, not just the first.
        if (initStmtInError) {
          throw new RuntimeException(new GWLifecycleException(gw.api.locale.DisplayKey.get("Java.Database.ConnectionInitializationNotVerified")));
        }
        return trimmedConnInitStmts;
      } catch (SQLException e) {
        // Wrapped unchecked because this method declares no SQLException.
        throw new RuntimeException(e);
      }
    } else {
      // Connections are not initialized for the application, so every statement is kept and
      // executed.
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
    Connection connection = null;
    try {
      // The debug proxy wraps the connection before initialization, so the set statements also
      // pass through it.
      connection = _dataSource.getConnection();
      if (PLLoggerCategory.SERVER_DATABASE.isDebugEnabled())
      {
        connection = debugConnection(connection);
      }
      // On failure the connection is closed before throwing, so it is not left open. A failed
      // close is only printed, so the original error is what reaches the caller.
      initializeConnection(connection);
    } catch (SQLException e) {
      try {
        if(connection!=null){
          connection.close();
        }
      } catch (SQLException sqle) {
        sqle.printStackTrace();
      }
      throw new DBException(new DisplayKey("Java.Database.DBException.ErrorGettingConnection"), e);
    }
    return connection;
  }

  /**
   * Only logs a warning because the DataSource does not have a mechanism for bad connections
   */
  @Override
  public void markConnectionForDeath(Connection conn, String reason, Throwable throwable) {
    // The connection is neither closed nor altered here.
    PLLoggerCategory.SERVER_DATABASE.warn(WARN_MSG + "markConnectionForDeath.  Reason: " + reason, throwable);
  }

  private Connection debugConnection(Connection conn)
  {
    // The proxy implements only Connection, so casting a debug connection to a driver-specific
    // class fails.
    return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class},
        new ConnectionDebugHandler(conn, _connectionNumber.getAndIncrement()));
  }

  /**
   * No-op because the DataSource does not have a mechanism for closing
   */
  @Override
  public void disconnectFromDatabase() {
  }

  /**
   * Only logs a warning because the DataSource does not have a mechanism for closing
   */
  @Override
  public void close() {
    PLLoggerCategory.SERVER_DATABASE.warn(WARN_MSG + "close");
  }

  /**
   * Always returns 0 because active connections are not tracked by DataSource
   */
  @Override
  public int getNumActiveConnections() {
    PLLoggerCategory.SERVER_DATABASE.warn(WARN_MSG + "getNumActiveConnections");
    return 0;
  }

  /**
   * Always returns 0 because inactive connections are not tracked by DataSource
   */
  @Override
  public int getNumIdleConnections() {
    PLLoggerCategory.SERVER_DATABASE.warn(WARN_MSG + "getNumIdleConnections");
    return 0;
  }

  @Override
  public void setStatementsToExecuteUponConnectionInitialization(List<ConnectionInitializationStatement> statements) {
    _connInitStmts = statements;
  }

  /**
   * Always returns 0 because this is not tracked by DataSource
   */
  @Override
  public int getSize() {
    PLLoggerCategory.SERVER_DATABASE.warn(WARN_MSG + "getSize");
    return 0;
  }

  /**
   * Order matters: autocommit and isolation are reset only when isolation is not already
   * READ_COMMITTED, the set statements run next, and autocommit is always false on return.
   */
  private void initializeConnection(Connection conn) throws SQLException
  {
    // One frame covers the whole initialization; popping it in finally keeps push and pop balanced
    // even when a statement throws.
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.EXTERNAL_CONN_POOL_INIT_NEW_CONN);
    try
    {
      // set autocommit on and set the transaction isolation level, so
      // that this connection is in a known state, before we execute
      // statements to setup the connection for a session.
      if (conn.getTransactionIsolation() != Connection.TRANSACTION_READ_COMMITTED)
      {
        // enable autocommit for connections
        conn.setAutoCommit(true);

        // set transaction isolation level to read committed
        conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
      }

      // turn off readonly mode for databases other than Oracle
      if (!DBType.getCurrentType().isOracle())
      {
        // Oracle connections are left in whatever read-only mode the DataSource gave them.
        conn.setReadOnly(false);
      }

      // initialize some per-session settings here
      executeInitializationStatements(conn);

      // autocommit must be false when we return the connection
      conn.setAutoCommit(false);
    }
    finally
    {
      Profiler.pop(profilerFrame);
    }
  }

  private void executeInitializationStatements(Connection connection)
      throws SQLException
  {
    // One Statement is reused for every set statement and closed afterwards. The first failing
    // statement stops the rest and propagates to getConnection, which closes the connection.
    try(Statement statement = connection.createStatement();)
    {
      for (ConnectionInitializationStatement connInitStmt : _connInitStmts){
        ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.EXTERNAL_CONN_POOL_INIT_NEW_CONN_SET_STATEMENT);
        try
        {
          // Records the SQL text on the frame so each set statement can be told apart in
          // profiling.
          profilerFrame.setPropertyValue("Sql", connInitStmt.getSetStmt());
          statement.executeUpdate(connInitStmt.getSetStmt());
        }
        finally
        {
          Profiler.pop(profilerFrame);
        }
      }
    }
  }
}
