package com.elnovio.pl.system.transaction;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.DatabaseStatistics;
import com.elnovio.pl.system.database.PersistentResultSetMetaData;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.SQLDebugWrapper;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedUpdateStatementHandler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBDeadlockException;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.DBLockTimeoutException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.Assert;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

/**
 * Manages database connections and writes.
 * 
 * The primary responsibility of this class is to provide the mechanism for executing statements on a connection.
 * The methods in this class obtain the connection for the statement and execute the statement using the
 * appropriate execute method (ie Select/Update/etc).
 * 
 * In addition to executing statements, this class gives access to the current connection via {@link #getConnectionForRead getConnectionForRead}
 * (if callers want to do it themselves) and transaction-control methods such as {@link #commitForEncryptionUpgrade}.
 * 
 * Important: All direct callers of any methods taking a connection must make sure that {@link #done()} is called
 * later on by the caller. That is so we reliably track connection usage, no matter how callers leave a method.
 */
public class ConnectionHandler {
  /**
   * Loaded lazily on first use and kept across statements until closeConnection. Null whenever no
   * connection is held.
   */
  private Connection _connection;
  private ConnectionPool _pool;
  /**
   * The value returned by enableTracingOnConnection, handed back to disableTracingOnConnection on
   * close.
   */
  private int _traceSettings;
  /**
   * Set by every write path and by an isolation change. While set, the connection needs a commit
   * or rollback and cannot be closed as read-only.
   */
  private boolean _writeOccurred;
  /**
   * Guards against overlapping use of the connection: set by checkAndGetConnection and cleared by
   * done().
   */
  private boolean _connectionActive;
  /**
   * Null means the driver's default level is kept. Cleared on every close.
   */
  private Integer _isolationLevel;
  /**
   * Maintained by package callers; within this class it only sets the indentation of
   * printStackTrace output.
   */
  private int _refCount;
  private boolean _isReadonly;

  /**
   * No connection is taken from the pool until the first statement needs one.
   */
  ConnectionHandler(boolean isReadonly, ConnectionPool pool) {
    _pool = pool;
    _writeOccurred = false;
    _isReadonly = isReadonly;
    _connection = null;
    setConnectionActive(false);
  }

  /**
   * Obtain a connection for read statements
   */
  public Connection getConnectionForRead() {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.GET_READ_CONNECTION_TAG);
    try {
      checkAndGetConnection();
      return _connection;
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Obtain a connection for write statements
   */
  private Connection getConnectionForWrite() {
    // A handler created read-only rejects every write path, including commits and
    // executeSingleStatementTransaction.
    if (_isReadonly) {
      throw new IllegalStateException("Connection is readonly");
    }
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.GET_WRITE_CONNECTION_TAG);
    try {
      checkAndGetConnection();
      // The flag is set before any statement runs, so a write that fails still counts as one
      // needing a commit or rollback.
      writeOccurred();
      return _connection;
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Mark the current connection for death in the connection pool.
   */
  public void markConnectionForDeath() {
    Assert.check((_connection != null) ? null : "No connection is open?");
    // Only the pool is told; this handler keeps its reference until closeConnection clears it.
    getConnectionPool().markConnectionForDeath(_connection);
  }

  /**
   * @return the connection pool that created this ConnectionHandler.
   */
  private ConnectionPool getConnectionPool() {
    return _pool;
  }

  /**
   * Each successful call must be paired with done(). A second call before done() fails the
   * assertion after dumping the caller's stack. The connection stays loaded across statements
   * until closeConnection.
   */
  private void checkAndGetConnection() {
    if (isConnectionActive()) {
      Thread.dumpStack();
      Assert.check("A connection is already active");
    }
    loadConnection();
    setConnectionActive(true);
  }

  /**
   * Indicate a connection is done
   */
  public void done() {
    // The active-state check applies only once the write flag is set. done() only clears the
    // active flag; it never releases the connection.
    if (isConnectionWrittenTo()) {
      Assert.check(isConnectionActive() ? null : "No connection is active?");
    }
    setConnectionActive(false);
  }

  /**
   * True from the first write or isolation change until the flag is cleared by closeConnection,
   * rollbackAndResetFlag or commitAndRestFlagForTransactionManager.
   */
  public boolean isConnectionWrittenTo() {
    return !isReadOnly();
  }

  int getRefCount() {
    return _refCount;
  }

  void incrementRefCount() {
    _refCount++;
  }

  void decrementRefCount() {
    _refCount--;
  }

  private Connection getConnection() {
    return _connection;
  }

  /**
   * Returns true if a commit or rollback is no longer required
   */
  boolean isReadOnly() {
    Assert
        .check((_writeOccurred && _connection == null) ? "A write couldn't have occurred if there's no open connection"
            : null);

    return !_writeOccurred;
  }

  /**
   * Saves the transaction isolation level; it is applied the next time a connection is loaded.
   */
  void setTransactionIsolation(int level) {
    _isolationLevel = level;
  }

  /**
   * This doesn't do a rollback, it's typically used after readonly work to end the transaction by closing the connection.
   * It will fail if a write occurred.
   */
  public void closeReadOnlyConnection() {
    if (_writeOccurred) {
      throw new DBException(PLDisplayKeys.Java_Database_DBException_CantCloseConnectionWithActiveWrites);
    }
    closeConnection();
  }

  /**
   * Always closes the connection; an externally managed pool's connection is committed first.
   * The connection must not be active.
   */
  void closeConnection() {
    Assert.check(!isConnectionActive() ? null : "A connection is still active, can't close connection");
    Assert
        .check((_writeOccurred && _connection == null) ? "A write couldn't have occurred if there's no open connection"
            : null);
    try {
      if (_connection != null) {
        // Undoes loadConnection in reverse order: tracing is disabled with the settings it
        // returned, then the context is cleared. An externally managed pool's connection is
        // committed before it is closed.
        ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.CLOSE_CONNECTION);
        try {
          DatabaseDependencies.getDatabase().getDBSupport().disableTracingOnConnection(_connection, _traceSettings);
          getDBSupport().clearConnectionContext(_connection);

          if (_pool.isExternallyManaged()) {
            _connection.commit();
          }

          _connection.close();
        } finally {
          Profiler.pop(profilerFrame);
        }
      }
      // Without connection caching, the pool is disconnected after every close, even when no
      // connection was open.
      if (!DatabaseDependencies.getDatabase().shouldCacheConnections()) {
        if (getConnectionPool() != null) {
          getConnectionPool().disconnectFromDatabase();
        }
      }
    } catch (SQLException e) {
      throw new DBException(PLDisplayKeys.Java_Database_DBException_ErrorClosingConnection, e);
    } finally {
      clearWriteOccurred();
      _isolationLevel = null;
      _connection = null;
    }
  }

  /**
   * Indicate a write occurred
   */
  private void writeOccurred() {
    _writeOccurred = true;
  }
  
  private void clearWriteOccurred() {
    _writeOccurred = false;
  }

  /**
   * Loads the database connection. If it was loaded previously, it is a no-op.
   */
  private void loadConnection() {
    // Context, tracing and the saved isolation level are applied only when a new connection is
    // taken from the pool. A level saved while a connection is already loaded takes effect only
    // after closeConnection.
    if (_connection == null) {
      ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.GET_CONNECTION);
      try {
        _connection = getConnectionPool().getConnection();
        getDBSupport().setConnectionContext(_connection);
        _traceSettings = getDBSupport().enableTracingOnConnection(_connection);
      } finally {
        Profiler.pop(profilerFrame);
      }

      // apply the saved isolation level to the newly opened connection
      setConnectionIsolationLevel();
    }
  }

  private DBSupport getDBSupport()
  {
    return DatabaseDependencies.getDatabase().getDBSupport();
  }

  /**
   * The level is compared with the driver's current one so that the write flag is set only on a
   * real change. Once set, the connection needs a commit or rollback, and closeReadOnlyConnection
   * refuses to close it.
   */
  private void setConnectionIsolationLevel() {
    if (_isolationLevel==null) {
      return; // not set, leave as the default
    }
    int iLevel = _isolationLevel;
    try {
      if (iLevel != _connection.getTransactionIsolation()) {
        getDBSupport().setConnectionIsolationLevel(_connection, iLevel);
        writeOccurred(); // changing the isolation level counts as a write
      }
    } catch (SQLException e) {
      throw new DBException(PLDisplayKeys.Java_Database_DBException_UnableToSetIsolationLevel, e);
    }
  }

  private boolean isConnectionActive() {
    return _connectionActive;
  }

  private void setConnectionActive(boolean connectionActive) {
    _connectionActive = connectionActive;
  }

  /**
   * Executes a query; it is pretty much an execute query followed by a readRows call,
   * retried in the case of a deadlock or lock timeout.
   */
  private static int _numReadWriteDeadlocks = 0; // number of read/write deadlocks across all ConnectionHandler instances

  public void executeQuery(PreparedSelectStatementHandler stmtHandler, ResultSetHandler rsHandler) {
    DatabaseStatistics dbStats = DatabaseDependencies.getDatabaseStatistics();

    int maxRetries = stmtHandler.getRetryCount();

    // Up to maxRetries + 1 attempts are made. With a retry count of 2, attempts 0, 1 and 2 run,
    // and only attempts 1 and 2 are counted as read retries.
    for (int retryCount = 0; retryCount <= maxRetries; retryCount++) {
      try {
        if (retryCount > 0) {
          dbStats.incNumReadRetries(); // increment number of retries up to maximum number of retries
        }
        executeQueryCore(stmtHandler, rsHandler);
        if (retryCount > 0) {
          dbStats.incNumSuccessfulReadRetries(); // increment number of successful retries if this retry count > 0
        }
        break; // exit retry loop - success
      } catch (DBException dbe) {
        if (dbe.isDeadlockOrLockTimeOutException()) {
          // The surrender branch runs only on the final attempt, whose index is maxRetries, where the
          // error is counted, logged with the newest session SQL and rethrown. Any other deadlock
          // or lock timeout clears the last SQL and resets the handler, so the next attempt does
          // not append to rows read by the failed one.
          if (retryCount == maxRetries) {
            dbStats.incNumReadSurrenders(); // increment number of surrenders if maximum number of retries has been reached

            // log the read/write deadlock
            Session session = ServerDependencies.getTransactionManager().getSession();
            if (session != null) {
              List sqlList = session.getMostRecentSQL();
              String lastSQL = sqlList.size() == 0 ? "" : ", sql = " + sqlList.get(sqlList.size() - 1);
              PLLoggerCategory.SERVER_DATABASE.info("Reader chosen as deadlock victim, number of read/write deadlocks = "
                  + ++_numReadWriteDeadlocks + ", number of retries = " + (retryCount + 1) + lastSQL);
            }
            throw dbe;
          } else {
            clearLastSQL();
            rsHandler.resetResults();
          }
        } else {
          throw dbe;
        }
      }
    }
  }

  private void executeQueryCore(PreparedSelectStatementHandler stmtHandler, ResultSetHandler rsHandler) {
    ResultSet rs = null;
    PreparedStatement stmt = null;
    Connection connection = null;
    SQLDebugWrapper sqlDebugWrapper = stmtHandler.getSQLDebugWrapper();
    ProfilerFrame frame = null;
    int rowsread = 0;
    try {
      connection = getConnectionForRead();

      // Create the frame after we've verified, through the connection open, that the database is available. We don't
      // want to create a frame for a connection open that might happen to fail.
      frame = Profiler.push(ProfilerTag.EXECUTE_QUERY_TAG, true);

      String sqlParams = stmtHandler.getValuesForDebugging().toString();

      frame.setPropertyValue("Sql", stmtHandler.getSQLString());

      frame.setPropertyValue("Values", sqlParams);
      frame.setProperty("Prepared");
      frame.setPropertyValue("Db", getDatabaseIdentifier());

      addSQL(sqlDebugWrapper);
      stmt = stmtHandler.prepare(connection);
      stmt.setFetchSize(stmtHandler.getFetchSize());

      DatabaseDependencies.getDatabaseStatistics().incNumReadRequests();
      rs = executeQuery(stmtHandler, stmt);
      rowsread = readRows(stmtHandler, rs, rsHandler);
    } catch (Throwable t) {

      String executedSQL;
      try {
        // Building this message also increments the deadlock and lock-timeout statistics, so a
        // failed read is counted there once per attempt.
        executedSQL = getExecutedSQL(connection, t, sqlDebugWrapper);
      } catch (UnsupportedOperationException uoe) {
        executedSQL = "unsupported";
      }
      String message = PLDependencies.getLocales().getPropertyInDefaultLocale(DBException.Nested, t)
          + " EXECUTED SQL [" + executedSQL + "]";

      /*
       * Rules for throwing an appropriate exception that will be retried:
       * 1) If there have been writes, we can't retry
       * 2) If it's a Deadlock, throw a DBDeadlockException
       * 3) Else if it's a lock timeout, throw a DBLockTimeoutException
       */
      if (!isConnectionWrittenTo()) {
        if (isDeadlockException(t)) {
          throw new DBDeadlockException(message, t);
        } else if (isLockTimeoutException(t)) {
          throw new DBLockTimeoutException(message, t);
        }
      }

      if (isQueryCancelledException(t)) {
        throw new DBException(PLDisplayKeys.Java_Database_OracleCancelSql);
      } else if (t instanceof DBException) {
        throw (DBException) t;
      } else {
        throw new DBException(PLDisplayKeys.Java_Database_NestedWithSQL, new Object[]{t, executedSQL}, t);
      }
    } finally {
      // Close failures are swallowed so they cannot replace the exception already propagating.
      try {
        if (rs != null) {
          rs.close();
        }
      } catch (Throwable t) {
      }
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (Throwable t) {
      }
      if (frame != null)
      {
        frame.setCounterValue("Rows", rowsread);

        Profiler.pop(frame);
      }

      // done() is called only when the connection was obtained. If obtaining it failed, the active
      // flag was never set.
      if (connection != null) {
        done();
      }
    }
  }

  /**
   * Executes the actual read.
   * 
   * @param stmtHandler
   * @param stmt
   * @return The result set after executing the read
   */
  private ResultSet executeQuery(PreparedSelectStatementHandler stmtHandler, PreparedStatement stmt)
      throws SQLException {
    DatabaseDependencies.getDatabaseStatistics().incNumReadRequests();

    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.EXECUTE_DATABASE_QUERY_TAG, true);
    try {
      return stmtHandler.executeQuery(stmt);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Reads the rows of the result set into the result set handler.
   * 
   * @param stmtHandler
   * @param rs
   * @param rsHandler
   * @return The number of rows read
   */
  private int readRows(PreparedSelectStatementHandler stmtHandler, ResultSet rs, ResultSetHandler rsHandler)
      throws SQLException {
    int rowCount = 0;

    ProfilerFrame readFrame = Profiler.push(ProfilerTag.READ_ROWS, true);
    try {
      // readNextRow is checked before rs.next, so the cursor is never advanced onto a row the
      // handler will not take.
      while (stmtHandler.readNextRow() && rs.next()) {
        rsHandler.readRow(rs);
        rowCount++;
      }
    } finally {
      readFrame.setCounterValue("Rows", rowCount);
      Profiler.pop(readFrame);
    }
    return rowCount;
  }

  /**
   * Store two or more result sets (table contents) from a stored procedure into 2 (or more) ResultSetHandlers
   * 
   * @param sql
   *          A string representing the call to the stored procedure
   * @param rsHandlers
   *          The handlers receiving the result sets, in order
   */
  public void executeStoredProcedure(String sql, ResultSetHandler[] rsHandlers) {
    ResultSet rs = null;
    Statement statement = null;

    ProfilerFrame queryProfilerFrame = Profiler.push(ProfilerTag.EXECUTE_QUERY_TAG, true);
    queryProfilerFrame.setPropertyValue("Sql", sql);
    queryProfilerFrame.setPropertyValue("Db", getDatabaseIdentifier());

    SQLDebugWrapper sqlDebugWrapper = new SQLDebugWrapper(sql, null);
    addSQL(sqlDebugWrapper);
    Connection connection = null;
    int rowCount = 0;
    try {
      connection = getConnectionForRead();

      statement = connection.createStatement();
      DatabaseDependencies.getDatabaseStatistics().incNumReadRequests();

      boolean gotResultSet;

      ProfilerFrame dbQueryProfilerFrame = Profiler.push(ProfilerTag.EXECUTE_DATABASE_QUERY_TAG, true);
      try {
        gotResultSet = statement.execute(sql);
      } finally {
        Profiler.pop(dbQueryProfilerFrame);
      }

      ProfilerFrame readFrame = Profiler.push(ProfilerTag.READ_ROWS, true);
      try {
        int rsCount = 0;
        // Stops once every handler has received a result set, or when the statement reports
        // neither a result set nor an update count. Update counts are skipped, result sets beyond
        // the number of handlers are never read, and handlers past the last result set receive no
        // rows. Under default JDBC behaviour each getMoreResults call closes the current result
        // set, so only the last one is left for the finally block.
        while (rsCount < rsHandlers.length) {
          if (!gotResultSet) {
            int updateCount = statement.getUpdateCount();
            if (updateCount >= 0) {
              gotResultSet = statement.getMoreResults();
            } else {
              break;
            }
          } else {
            rs = statement.getResultSet();
            if (rs != null) {
              ResultSetHandler rsHandler = rsHandlers[rsCount];

              while (rs.next()) {
                rsHandler.readRow(rs);
                rowCount++;
              }
              rsCount++;
            }
            gotResultSet = statement.getMoreResults();
          }
        }
      } finally {
        readFrame.setCounterValue("Rows", rowCount);
        Profiler.pop(readFrame);
      }
    } catch (Throwable sqle) {
      // Any failure, including one thrown by a handler's readRow, marks the connection for death.
      markConnectionForDeath();
      throw new DBException(PLDisplayKeys.Java_Database_NestedWithSQL, new Object[]{sqle, (getExecutedSQL(connection,
          sqle, sqlDebugWrapper))}, sqle);
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
      } catch (Throwable t) {
      }

      try {
        if (statement != null) {
          statement.close();
        }
      } catch (Throwable t) {
      }

      if (queryProfilerFrame != null) {
        queryProfilerFrame.setCounterValue("Rows", rowCount);
      }
      Profiler.pop(queryProfilerFrame);

      if (connection != null) {
        done();
      }
    }
  }

  /**
   * SQL INSERT, DELETE, or UPDATE a non-prepared DML SQL statement.
   * 
   * @param sql
   *          SQL String to execute
   * @return the number of rows affected
   */
  public int executeUpdate(String sql) {
    return executeUpdate(sql, false);
  }

  /**
   * With escape processing off, the SQL reaches the driver without JDBC escape translation.
   */
  public int executeUpdate(String sql, boolean disableEscapeProcessing) {
    Statement statement = null;

    final ProfilerFrame frame = Profiler.push(ProfilerTag.EXECUTE_UPDATE_TAG, true);
    int rowCount = 0;
    try {
      frame.setPropertyValue("Sql", sql);
      frame.setPropertyValue("Db", getDatabaseIdentifier());

      SQLDebugWrapper sqlDebugWrapper = new SQLDebugWrapper(sql, null);
      addSQL(sqlDebugWrapper);
      Connection connection = null;
      try {
        // The request is counted before the connection is taken, so a failure to get the
        // connection is still counted.
        DatabaseDependencies.getDatabaseStatistics().incNumWriteRequests();
        connection = getConnectionForWrite();
        statement = connection.createStatement();

        if (disableEscapeProcessing) {
          statement.setEscapeProcessing(false);
        }

        rowCount = statement.executeUpdate(sql);
        return rowCount;
      } catch (Throwable t) {
        markConnectionForDeath();
        throw new DBException(DBException.Nested, new String[]{" EXECUTED SQL [" + getExecutedSQL(connection, t,
            sqlDebugWrapper) + "]"}, t);
      } finally {
        try {
          if (statement != null) {
            statement.close();
          }
        } catch (Throwable t) {
        }
      }
    } finally {
      frame.setCounterValue("Rows", rowCount);
      Profiler.pop(frame);
      done();
    }
  }

  /**
   * Commit the currently active transaction. Since the currently active connection is used to issue direct SQL
   * statements, "outside" code must be able to commit those statements.
   */
  public void commitForEncryptionUpgrade() {
    endDatabaseTransaction(false);
  }

  /**
   * End the database transaction if the specified boolean is false, a commit() is done. If the boolean is true, a rollback() is done.
   */
  private void endDatabaseTransaction(boolean rollback) {
    ProfilerFrame frame = Profiler.push(ProfilerTag.COMMIT_TAG, true);
    // The inner finally pops the frame before calling done() and sets framePopped. The outer pop
    // runs only when a failure occurs before the inner try is reached, such as while reading the
    // database identifier.
    boolean framePopped = false;
    try {
      frame.setPropertyValue("Db", getDatabaseIdentifier());

      Connection connection;
      try {
        // Taking the connection through the write path sets the write flag, and this method never
        // clears it. After a commit here, closeReadOnlyConnection still refuses to close.
        connection = getConnectionForWrite();
        if (!rollback) {
          connection.commit();
        } else {
          connection.rollback();
        }
      } catch (Throwable t) {
        // a failure on the connection means it should not be reused
        markConnectionForDeath();
        throw new DBException(PLDisplayKeys.Java_Database_NestedWithSQL, new Object[]{t,
            "EXECUTING COMMIT OR ROLLBACK"}, t);
      } finally {
        Profiler.pop(frame);
        framePopped = true;
        done();
      }
    } finally {
      if (!framePopped) {
        Profiler.pop(frame);
      }
    }
  }

  /**
   * Executes sql to insert, change, or delete data.
   * 
   * @param stmtHandler
   * @return The number of records affected
   */
  public int executeUpdate(PreparedUpdateStatementHandler stmtHandler) {
    PreparedStatement stmt = null;

    final ProfilerFrame frame = Profiler.push(ProfilerTag.EXECUTE_UPDATE_TAG, true);
    boolean doneCalled = false;
    int rowCount = 0;
    try {
      String sqlParams = stmtHandler.getValuesForDebugging().toString();
      frame.setPropertyValue("Values", sqlParams);
      frame.setProperty("Prepared");
      frame.setPropertyValue("Db", getDatabaseIdentifier());
      frame.setPropertyValue("Sql", stmtHandler.getSQLString());
      
      SQLDebugWrapper sqlDebugWrapper = stmtHandler.getSQLDebugWrapper();
      addSQL(sqlDebugWrapper);
      Connection connection = null;
      try {
        connection = getConnectionForWrite();
        DatabaseDependencies.getDatabaseStatistics().incNumWriteRequests();
        stmt = stmtHandler.prepare(connection);

        rowCount = stmt.executeUpdate();
        // done() runs before postExecuteUpdate, so the callback runs with the connection no longer
        // active. doneCalled keeps the outer finally from calling done() a second time. A failure
        // inside postExecuteUpdate still lands in the catch and marks the connection for death.
        done();
        doneCalled = true;
        stmtHandler.postExecuteUpdate(rowCount);
        return rowCount;
      } catch (Throwable sqle) {
        markConnectionForDeath();
        throw new DBException(DBException.Nested, new String[]{" EXECUTED SQL [" + getExecutedSQL(connection, sqle,
            sqlDebugWrapper) + "]"}, sqle);
      } finally {
        try {
          if (stmt != null) {
            stmt.close();
          }
        } catch (Throwable t) {
        }
      }
    } finally {
      frame.setCounterValue("Rows", rowCount);
      Profiler.pop(frame);
      if (!doneCalled) {
        done();
      }
    }
  }

  /**
   * Get the database product and driver names and versions
   */
  public String[] getDbTypeInfo() {
    // Entries stay null when the metadata cannot be read.
    String values[] = {null, // DatabaseProductName
        null, // DatabaseProductVersion
        null, // DriverName
        null,}; // DriverVersion

    Connection connection = getConnectionForRead();
    try {
      DatabaseMetaData databaseMetaData = connection.getMetaData();
      values[0] = databaseMetaData.getDatabaseProductName();
      values[1] = databaseMetaData.getDatabaseProductVersion();
      values[2] = databaseMetaData.getDriverName();
      values[3] = databaseMetaData.getDriverVersion();
    } catch (SQLException e) {
      // ignore
    }
    done();
    return values;
  }

  /**
   * Get the meta data description of a database statement's output.
   * 
   * @param stmtHandler
   *          the statement handler about which to describe the output
   * @return a ResultSetMetaData instance which provides the metadata
   */
  public ResultSetMetaData getStatementMetaData(PreparedSelectStatementHandler stmtHandler) {
    ProfilerFrame frame = Profiler.push(ProfilerTag.GET_READ_CONNECTION_TAG, true);
    SQLDebugWrapper sqlDebugWrapper = stmtHandler.getSQLDebugWrapper();
    addSQL(sqlDebugWrapper);
    Connection connection = getConnectionForRead();
    PreparedStatement stmt = null;
    ResultSetMetaData metaData = null;
    try {
      stmt = stmtHandler.prepare(connection);
      // Where the driver cannot describe a prepared statement before execution, the statement is
      // executed first.
      if (!getDBSupport().supportsGettingMetaDataBeforePreparedStmtExecution()) {
        stmt.execute();
      }

      // The wrapper is returned after the statement it came from has been closed in the finally
      // block.
      metaData = new PersistentResultSetMetaData(stmt.getMetaData());
    } catch (SQLException sqle) {
      // SQL failures surface here as IllegalArgumentException, not DBException.
      throw new IllegalArgumentException(PLDependencies.getLocales().getPropertyInDefaultLocale(DBException.Nested,
          sqle)
          + " EXECUTED SQL [" + (getExecutedSQL(connection, sqle, sqlDebugWrapper)) + "]");
    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (Throwable t) {
      }
      Profiler.pop(frame);
      if (connection != null) {
        done();
      }
    }
    return metaData;
  }

  public int[] executeBatchUpdate(PreparedUpdateStatementHandler stmtHandler) {
    PreparedStatement stmt = null;
    final ProfilerFrame frame = Profiler.push(ProfilerTag.EXECUTE_BATCH_UPDATE_TAG, true);

    String sqlParams = stmtHandler.getValuesForDebugging().toString();
    frame.setProperty("Batch");
    frame.setPropertyValue("Db", getDatabaseIdentifier());
    frame.setPropertyValue("Sql", stmtHandler.getSQLString());
    frame.setPropertyValue("Values", sqlParams);

    SQLDebugWrapper sqlDebugWrapper = stmtHandler.getSQLDebugWrapper();
    addSQL(sqlDebugWrapper);
    boolean doneCalled = false;

    Connection connection = null;
    int sumRetcodes = 0;

    try {
      connection = getConnectionForWrite();
      DatabaseDependencies.getDatabaseStatistics().incNumWriteRequests();
      stmt = stmtHandler.prepare(connection);
      int[] retcode;

      retcode = stmt.executeBatch();
      done();
      doneCalled = true;

      // Negative JDBC counts such as SUCCESS_NO_INFO are replaced by 0 in the returned array
      // itself. For example, [1, -2, 3] is returned as [1, 0, 3] and reported as 4 rows.
      for (int ctr = 0; ctr < retcode.length; ctr++) {
        if (retcode[ctr] < 0) {
          // We don't know how many rows were affected, set to zero
          retcode[ctr] = 0;
        }
        sumRetcodes += retcode[ctr];
      }

      final String rows = Integer.toString(sumRetcodes);
      frame.setPropertyValue("Rows", rows);

      stmtHandler.postExecuteUpdate(sumRetcodes);
      return retcode;
    } catch (Throwable sqle) {
      markConnectionForDeath();
      throw new DBException(PLDisplayKeys.Java_Database_NestedWithSQL, new Object[]{sqle,
          getExecutedSQL(connection, sqle, sqlDebugWrapper)}, sqle);
    } finally {
      frame.setCounterValue("Rows", sumRetcodes);

      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (Throwable t) {
      }
      Profiler.pop(frame);
      if (!doneCalled) {
        done();
      }
    }
  }

  public int executeSingleStatementTransaction(String sql, boolean useCallableStatement, boolean disableEscapeProcessing) {
    final ProfilerFrame frame = Profiler.push(ProfilerTag.EXECUTE_UPDATE_TAG, true);

    // Temporary place for affected row count
    int affectedRowCount = 0;

    Statement statement = null;
    CallableStatement callableStatement = null;
    Connection connection = null;
    SQLDebugWrapper sqlDebugWrapper = new SQLDebugWrapper(sql, null);

    try {
      connection = getConnectionForWrite();

      // Commit any running transaction here rather than rollback,
      // so changes made earlier by this connection become visible to other connections.
      if (!connection.getAutoCommit()) {
        connection.commit();
      }

      // Run the statement in its own auto-committed transaction at READ COMMITTED.
      connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
      connection.setAutoCommit(true);

      DatabaseDependencies.getDatabaseStatistics().incNumWriteRequests();
      addSQL(sqlDebugWrapper);
      if (useCallableStatement) {
        callableStatement = connection.prepareCall(sql);

        boolean returnsResultSet = callableStatement.execute();
        // This is only checked when assertions are enabled. If a result set were returned, it
        // would go unread and getUpdateCount would give -1.
        assert !returnsResultSet;

        affectedRowCount = callableStatement.getUpdateCount();

        // Statements are closed and nulled on success so the finally block does not close them a
        // second time.
        callableStatement.close();
        callableStatement = null;
      } else {
        statement = connection.createStatement();

        if (disableEscapeProcessing) {
          statement.setEscapeProcessing(false);
        }

        affectedRowCount = statement.executeUpdate(sql);

        statement.close();
        statement = null;
      }
      // Autocommit is switched back off and a commit is issued. The isolation level is left at
      // READ COMMITTED.
      connection.setAutoCommit(false);
      connection.commit();

    } catch (Throwable sqle) {
      // A failure can leave the connection in autocommit mode at READ COMMITTED, and it is marked
      // for death in that case too.
      markConnectionForDeath();
      PLLoggerCategory.SERVER_DATABASE.error("Failed: " + sql);
      throw new DBException(PLDisplayKeys.Java_Database_NestedWithSQL, new Object[]{sqle, (getExecutedSQL(connection,
          sqle, sqlDebugWrapper))}, sqle);

    } finally {
      try {
        if (statement != null) {
          statement.close();
        }
        if (callableStatement != null) {
          callableStatement.close();
        }
      } catch (Throwable t) {
      }
      frame.setCounterValue("Rows", affectedRowCount);
      Profiler.pop(frame);
      done();
    }

    return affectedRowCount;
  }

  private void addSQL(SQLDebugWrapper sqlDebugWrapper) {
    Session session = ServerDependencies.getTransactionManager().getSession();
    if (session != null) {
      session.addSQL(sqlDebugWrapper);
    }
  }

  private void clearLastSQL() {
    Session session = ServerDependencies.getTransactionManager().getSession();
    if (session != null) {
      session.clearLastSQL();
    }
  }

  /**
   * Return true if this Throwable is a Deadlock SQLException
   * 
   * @param t
   */
  private boolean isDeadlockException(Throwable t) {
    // Only the given exception is classified, not those chained through getNextException.
    // getExecutedSQL walks the chain itself.
    if (t instanceof SQLException) {
      SQLException sqle = (SQLException) t;
      return "40001".equals(sqle.getSQLState());
    }
    return false;
  }

  /**
   * Return true if this Throwable is a Lock Timeout SQLException
   * 
   * @param t
   */
  private boolean isLockTimeoutException(Throwable t) {
    if (t instanceof SQLException) {
      SQLException sqle = (SQLException) t;
      return "40XL1".equals(sqle.getSQLState()) || "40XL2".equals(sqle.getSQLState())  // Derby error code
                || sqle.getErrorCode() == 50200
                ;
    }
    return false;
  }

  /**
   * @param t Throwable
   * @return true if this Throwable is an SQLException signalling a cancelled query
   */
  public boolean isQueryCancelledException(Throwable t) {
    if (t instanceof SQLException) {
      SQLException sqle = (SQLException) t;
      return "99999".equals(sqle.getSQLState()) && sqle.getErrorCode() == 40;  // Oracle error codes
    }
    return false;
  }

  /**
   * Indents by one tab per reference and prints at most six frames, since printed runs from 0 to
   * 5. Frames from ConnectionHandlerFactory and java.lang, such as Thread.getStackTrace, are
   * skipped.
   */
  void printStackTrace(String method) {
    StringBuffer indent = new StringBuffer();
    for (int i = 0; i < _refCount; i++)
      indent.append("\t");
    StringBuffer msg = new StringBuffer();
    msg.append(indent).append(method).append("\n");
    StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
    int printed = 0;
    for (int i = 0; i < stackTraceElements.length && printed <= 5; i++) {
      StackTraceElement e = stackTraceElements[i];
      if (e.getClassName().startsWith(ConnectionHandlerFactory.class.getName())
              || e.getClassName().startsWith("java.lang.")) {
        continue;
      }
      msg.append(indent).append("\t").append(e).append("\n");
      printed++;
    }
    System.out.println(msg);
  }

  /**
   * This method will produce a human readable message providing the
   * information about the exception, the connection and the last executed SQLs.
   * The SQL is taken from the Session associated with the thread, or,
   * if there is none, the given last executed SQL is used.
   *
   * @param connection used
   * @param throwable  exception
   * @param lastExecutedSQL
   * @return SQL statements present
   */
  private String getExecutedSQL(Connection connection, Throwable throwable, SQLDebugWrapper lastExecutedSQL) {
    Session session = ServerDependencies.getTransactionManager().getSession();
    // With a session, its recent SQL list is reported and the given wrapper is ignored. Without a
    // session, only the wrapper is reported.
    List list = session != null ? session.getMostRecentSQL() : Collections.singletonList(lastExecutedSQL);

    StringBuffer sb = new StringBuffer();

    // Get SQLException details
    if (throwable instanceof SQLException) {
      SQLException sqle = (SQLException) throwable;

      while (sqle != null) {
        sb.append("SQLException.getErrorCode() = ").append(sqle.getErrorCode()).append("\nSQLException.getSQLState() = ").append(
            sqle.getSQLState());

        if (isDeadlockException(sqle)) {
          DatabaseDependencies.getDatabaseStatistics().incNumDeadlocks();
          sb.append("\nDEADLOCK");
        } else if (isLockTimeoutException(sqle)) {
          DatabaseDependencies.getDatabaseStatistics().incNumLockTimeouts();
          sb.append("\nLOCK TIMEOUT");
        }

        // See if DBSupport has anything interesting to say about this SQLException
        DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
        List<String> sqlExceptionInfo = dbSupport.getSQLExceptionInfo(sqle);
        if (sqlExceptionInfo != null) {
          for (String exceptInfo : sqlExceptionInfo) {
            sb.append("\n").append(exceptInfo);
          }
        }

        sqle = sqle.getNextException();
      }
    } else {
      sb.append("\nException: ").append(throwable.getMessage()).append("\nCause: ").append(throwable.getCause());
    }


    // Both stay null, and are printed as "null", when no connection was established.
    String isolationLevel = null;
    String autocommit = null;

    if (connection == null) {
      sb.append("Connection not established\n");
    } else {
      try {
        String connectionURL = connection.getMetaData().getURL();
        // The URL goes into the message only after its password is masked.
        String urlWithMaskedPassword = DatabaseDependencies.getDatabase().getDBSupport().maskPasswordInJdbcURL(connectionURL);
        sb.append("\nConnection: ").append(urlWithMaskedPassword).append("\n");
      } catch (SQLException e) {
        // ignore
      }

      try {
        int iLevel = connection.getTransactionIsolation();
        switch (iLevel) {
          case Connection.TRANSACTION_NONE:
            isolationLevel = " None";
            break;
          case Connection.TRANSACTION_READ_COMMITTED:
            isolationLevel = " Read Committed";
            break;
          case Connection.TRANSACTION_READ_UNCOMMITTED:
            isolationLevel = " Read Uncommitted";
            break;
          case Connection.TRANSACTION_REPEATABLE_READ:
            isolationLevel = " Repeatable Read";
            break;
          case Connection.TRANSACTION_SERIALIZABLE:
            isolationLevel = " Serializable";
            break;
          default:
            isolationLevel = " Unknown";
            break;
        }
      } catch (Throwable t) {
        isolationLevel = " " + "Exception getting transaction isolation level ";
      }

      try {
        autocommit = Boolean.toString(connection.getAutoCommit());
      } catch (Throwable t) {
        autocommit = "Exception getting autocommit";
      }
    }

    String actionName = DatabaseDependencies.getDatabase().getDBSupport().getActionName();
    if (actionName != null) {
      sb.append("Top level profiler table: ").append(actionName).append("\n");
    }

    sb.append("Isolation level:").append(isolationLevel).append("\n");
    sb.append("Autocommit: ").append(autocommit).append("\n");

    // Get SQL statements
    if (list.size() > 0) {
      sb.append("Last Executed SQL:\n").append(list.get(list.size() - 1)).append("\n");

      sb.append("Other SQL Executed within transaction:\n");
      for (int index = 0; index < list.size() - 1; index++) {
        sb.append(list.get(index).toString()).append("\n");
      }
    } else {
      sb.append("No SQL executed within transaction\n");
    }
    return sb.toString();
  }

  private String getDatabaseIdentifier() {
    return _pool.getDatabaseIdentifier();
  }

  boolean hasConnection() {
    return getConnection() != null;
  }

  /**
   * Requires a loaded connection. The write flag is cleared only after the rollback succeeds, so a
   * failed rollback leaves it set.
   */
  void rollbackAndResetFlag() throws SQLException {
    getConnection().rollback();
    // after the rollback no commit or rollback is required any more
    clearWriteOccurred();
  }

  boolean isAutoCommit() throws SQLException {
    return getConnection().getAutoCommit();
  }

  /**
   * Requires a loaded connection. The write flag is cleared only after the commit succeeds.
   */
  void commitAndRestFlagForTransactionManager() throws SQLException {
    getConnection().commit();
    clearWriteOccurred();
  }
}
