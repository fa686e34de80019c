package com.elnovio.pl.system.database.connection;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Connects to the database using a jndi datasource supplied by an external container.
 */
class JNDIDataSourceConnectionPool implements ConnectionPool {

  /**
   * Empty by default, so getConnection runs no initialization statements until a list is set.
   */
  private List<ConnectionInitializationStatement> _connInitStmts = Collections.emptyList();

  private static String WARN_MSG = "DataSource does not support operation: ";

  private DataSource _dataSource = null;
  private String _dataSourceName;
  private DBType _dbtype;

  /**
   * Throws if the name property is missing. The lookup and the unicode check both run before the
   * constructor returns. For SQL Server, a constructed pool has therefore already passed the
   * unicode check.
   */
  public JNDIDataSourceConnectionPool(Properties dbProps, String jndiDatasourceProperty, boolean usingUnicode, DBType dbType) {
    _dbtype = dbType;

    // First get the string which will identify the name of the jndi datasource to use
    this._dataSourceName = dbProps.getProperty(jndiDatasourceProperty);
    if (_dataSourceName == null) {
      throw new DBException(PLDisplayKeys.Java_Database_DBException_NoJndiDatasourceNameConfigured);
    }

    PLLoggerCategory.SERVER_DATABASE.info(PLDisplayKeys.Java_Database_LookingUpJndiDatasource.localize(_dataSourceName));

    // Now load the jndi provider, find the datasource, and hold onto it
    this.lookupJNDIDataSource(dbProps);
    PLLoggerCategory.SERVER_DATABASE.info("Using JNDI datasource " + this._dataSourceName);

    // The data source property "SendStringParametersAsUnicode" must match our configuration
    checkSendStringParametersAsUnicodeProperty(usingUnicode, dbType);
  }

  /**
   * The name is tried directly first, then under "java:/comp/env". Only the second failure is
   * reported, and the first NamingException is discarded.
   */
  private void lookupJNDIDataSource(Properties dbProps) {

    try {
      // First try out plain old jndi
      Context initContext = new InitialContext(dbProps);
      this._dataSource = (DataSource) initContext.lookup(this._dataSourceName);
    }
    catch (NamingException e) {

      // It didn't work so try like a container
      try {
        Context initContext = new InitialContext(dbProps);
        Context envContext = (Context) initContext.lookup("java:/comp/env");
        this._dataSource = (DataSource) envContext.lookup(this._dataSourceName);
      }
      catch (NamingException e2) {

        // If nothing worked, we don't know where to get a datasource
        throw new DBException(PLDisplayKeys.Java_Database_DBException_FailedToFindDatasource, new Object[]{this._dataSourceName}, e2);
      }
    }
  }

  /**
   * Takes the data source directly and skips JNDI. For SQL Server the unicode check still opens
   * and closes one connection.
   */
  JNDIDataSourceConnectionPool(String dataSourceName, DataSource dataSource, boolean usingUnicode, DBType dbType) {
    _dbtype = dbType;

    // Simply hold onto the important pieces of info
    this._dataSource = dataSource;
    this._dataSourceName = dataSourceName;

    // The data source property "SendStringParametersAsUnicode" must match our configuration
    checkSendStringParametersAsUnicodeProperty(usingUnicode, dbType);

  }

  /**
   * Only the URL text is inspected, ignoring case. Example:
   * "...;sendStringParametersAsUnicode=true" gives true. A URL without the property, or any error
   * getting it, stops construction with a DBException.
   */
  private void checkSendStringParametersAsUnicodeProperty(boolean usingUnicode, DBType dbType) {
    // Only microsoft sql server
    if (!dbType.isSQLServer()) {
      return;
    }

    // Interrogate a connection to find the value of SendStringParametersAsUnicode
    Boolean sendStringParametersAsUnicode = null;
    Connection conn = null;
    try {
      conn = this._dataSource.getConnection();
      final String url = conn.getMetaData().getURL();
      PLLoggerCategory.SERVER_DATABASE.info("JNDI DataSource '" + this._dataSourceName + "', URL='" + url + "'");
      if (url.toUpperCase().contains("SENDSTRINGPARAMETERSASUNICODE=TRUE")) {
        sendStringParametersAsUnicode = true;
      } else if (url.toUpperCase().contains("SENDSTRINGPARAMETERSASUNICODE=FALSE")) {
        sendStringParametersAsUnicode = false;
      }
    } catch (Exception ex) {
      throw new DBException(PLDisplayKeys.Java_Database_DBException_UnableToGetConnectionURL, this._dataSourceName);
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (SQLException ignore) {}
      }
    }

    // Complain if we either got no unicode property, or it didn't match our setting
    if (sendStringParametersAsUnicode == null) {
      throw new DBException(PLDisplayKeys.Java_Database_DBException_UnableToDetermineSendStringParameterAsUnicode, this._dataSourceName);
    }

    // Fails whenever the configured flag and the URL value differ.
    if (usingUnicode && !sendStringParametersAsUnicode || !usingUnicode && sendStringParametersAsUnicode) {
      throw new DBException(PLDisplayKeys.Java_Database_DBException_InvalidSendParametersAsUnicode, Boolean.toString(sendStringParametersAsUnicode));
    }
  }

  /**
   * @return A JNDI DataSource is always owned by an external container
   */
  @Override
  public boolean isExternallyManaged() {
    return true;
  }

  /**
   * @return Get the JDBC connection URL, if known
   */
  @Override
  public String getJdbcUrl() {
    // The container does not expose the URL, so callers must handle null.
    return null;
  }

  /**
   * @return The name of the jndi datasource that is being used as the datasource
   */
  @Override
  public String getDatabaseIdentifier() {
    return _dataSourceName;
  }

  /**
   * Grab a pooled connection from the container's connection pool
   */
  @Override
  public Connection getConnection() {
    Connection connection = null;
    try {
      // Initialization runs on every call because the container may hand back a connection it
      // reused. On failure the connection is closed before the error is wrapped.
      connection = this._dataSource.getConnection();
      this.initializeConnection(connection);
      return connection;
    }
    catch (SQLException e) {
      try {
        if (connection != null) {
          connection.close();
        }
      }
      catch (SQLException sqle) {
        sqle.printStackTrace();
      }
      throw new DBException(PLDisplayKeys.Java_Database_DBException_ErrorGettingConnection, e);
    }
  }

  /**
   * Do nothing
   */
  @Override
  public void disconnectFromDatabase() {
    //Nothing to do for a container-managed data source
  }

  /**
   * Do nothing. Should not be closing a shared data source.
   */
  @Override
  public void close() {
    // Only logs, because the container owns the data source's lifecycle.
    PLLoggerCategory.SERVER_DATABASE.warn(WARN_MSG + "close");
  }

  @Override
  public int getNumActiveConnections() {
    PLLoggerCategory.SERVER_DATABASE.warn(WARN_MSG + "getNumActiveConnections");
    // Zero here does not mean there are no connections; the container's counts are not visible.
    // The same holds for getNumIdleConnections.
    return 0;
  }

  @Override
  public int getNumIdleConnections() {
    PLLoggerCategory.SERVER_DATABASE.warn(WARN_MSG + "getNumIdleConnections");
    return 0;
  }

  @Override
  public void markConnectionForDeath(Connection conn) {
    PLLoggerCategory.SERVER_DATABASE.warn(WARN_MSG + "markConnectionForDeath");
  }

  @Override
  public void setStatementsToExecuteUponConnectionInitialization(List<ConnectionInitializationStatement> statements) {
    _connInitStmts = statements;
  }

  private void initializeConnection(Connection conn) throws SQLException {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.EXTERNAL_CONN_POOL_INIT_NEW_CONN);
    try {
      //ensure our settings are in place
      conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
      // setReadOnly is skipped for Oracle
      if (!_dbtype.isOracle())
      {
        conn.setReadOnly(false);
      }

      // Auto-commit is on while the set statements run, so each one commits at once.
      conn.setAutoCommit(true);

      executeStatements(conn);
      //return to usual accept new transactions state
      conn.setAutoCommit(false);

    }
    finally {
      Profiler.pop(profilerFrame);
    }
  }

  private void executeStatements(Connection connection) throws SQLException {
    Statement statement = null;
    try {
      statement = connection.createStatement();
      // An entry with no check statement always runs its set statement. Otherwise the set
      // statement runs only when the check reports the setting is wrong.
      for (ConnectionInitializationStatement connInitStmt : _connInitStmts) {
        String setStmt = connInitStmt.getSetStmt();
        String checkStmt = connInitStmt.getCheckStmt();
        if (null == checkStmt) {
          executeSetStatement(statement, setStmt);
        } else {
          if (checkInitializationSetting(checkStmt, connection)) {
            PLLoggerCategory.SERVER_DATABASE.debug("Setting okay checked by: " + connInitStmt.getDescription());
          } else {
            PLLoggerCategory.SERVER_DATABASE.debug("Setting wrong checked by: " + connInitStmt.getDescription());
            PLLoggerCategory.SERVER_DATABASE.debug("Setting to correct value using: " + setStmt);
            executeSetStatement(statement, setStmt);
          }
        }
      }
    }
    finally {
      if (statement != null) {
        try {
          statement.close();
        }
        catch (SQLException ignore) {
        }
      }
    }
  }

  private void executeSetStatement(Statement statement, String setStmt) throws SQLException {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.EXTERNAL_CONN_POOL_INIT_NEW_CONN_SET_STATEMENT);
    try {
      profilerFrame.setPropertyValue("Sql", setStmt);
      statement.executeUpdate(setStmt);
    }
    finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * The check query must return at least one row. A first column of 0 means the setting is already
   * correct, and any other value triggers the set statement. A SQLException closes the connection
   * before being wrapped. A query returning no rows throws without closing it.
   */
  private static boolean checkInitializationSetting(String checkStmt, Connection connection) {
    ResultSet resultSet;
    Statement statement = null;
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.EXTERNAL_CONN_POOL_INIT_NEW_CONN_CHECK_STATEMENT);
    profilerFrame.setPropertyValue("Sql", checkStmt);
    try {
      statement = connection.createStatement();
      resultSet = statement.executeQuery(checkStmt);
      if (!resultSet.next()) throw new RuntimeException("Failed to return a single row from check statement '" + checkStmt + "'");
      return (0 == resultSet.getInt(1));
    }
    catch (SQLException ex) {
      try {
        connection.close();
      }
      catch (Exception ignore) {
      }
      throw new DBException(ex);
    }
    finally {
      Profiler.pop(profilerFrame);
      try {
        if (statement != null) {
          statement.close();
        }
      }
      catch (SQLException ignore) {
      }
    }
  }

}
