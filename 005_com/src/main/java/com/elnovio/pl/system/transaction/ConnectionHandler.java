/*
 * Runs SQL for one caller over a single JDBC connection that is taken lazily from a
 * ConnectionPool, and wraps every step in profiler frames. Each operation brackets its work
 * between getConnectionForRead or getConnectionForWrite, which take a pooled connection on first
 * use and set the active flag, and done(), which clears that flag again. Write paths also set a
 * write flag, which stays set until a commit, rollback or closeConnection clears it. Each
 * statement is recorded in the current session so that getExecutedSQL can build a diagnostic
 * report when something fails. Update, batch, commit, stored-procedure and single-statement
 * failures mark the connection for death, and closeConnection hands that mark to the pool.
 */
package com.elnovio.pl.system.transaction;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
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
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.impl.MostRecentSQL;

import gw.api.locale.DisplayKey;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.pl.persistence.core.Key;
import gw.pl.util.Assert;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds at most one open connection at a time; package-private callers own its lifecycle through
 * the reference count, closeConnection and the commit/rollback helpers at the end of the class.
 */
public class ConnectionHandler {
  /**
   * Null until the first get*Connection call and again after closeConnection, so a handler can
   * reopen a fresh pooled connection after being closed.
   */
  private Connection _connection = null;
  private ConnectionPool _pool;
  /**
   * True once any write path has fetched the connection; isReadOnly and isConnectionWrittenTo both
   * derive from this flag, not from _isReadonly.
   */
  private boolean _writeOccurred = false;
  /**
   * True between a get*Connection call and the matching done(); checkAndGetConnection treats a
   * second acquisition while set as an error, so calls must not nest.
   */
  private boolean _connectionActive = false;
  /**
   * Changed only by package callers; printStackTrace uses it as the indent depth.
   */
  private int _refCount = 0;
  /**
   * Fixed at construction: it forbids getConnectionForWrite and leaves the driver's auto-commit
   * setting untouched when the connection is opened.
   */
  private boolean _isReadonly = false;
  /**
   * Set by failing operations and consumed only in closeConnection's finally block, together with
   * the reason and throwable below.
   */
  private boolean _connectionMarkedForDeath = false;
  private String _deathReason;
  private Throwable _deathThrowable;

  /**
   * Acquires no connection here; the first read or write call opens one from the pool.
   */
  ConnectionHandler(boolean isReadonly, ConnectionPool pool) {
    _pool = pool;
    _writeOccurred = false;
    _isReadonly = isReadonly;
    _connection = null;
    setConnectionActive(false);
  }

  /**
   * The caller must call done() after using the returned connection, or the next acquisition finds
   * the active flag still set.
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
   * Rejects handlers built as read-only before any profiling, then flags the write so that done(),
   * closeConnection and the deadlock handling in executeQueryCore treat this connection as written
   * to.
   */
  private Connection getConnectionForWrite() {
    if (_isReadonly) {
      throw new IllegalStateException("Connection is readonly");
    }

    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.GET_WRITE_CONNECTION_TAG);
    try {
      checkAndGetConnection();
      writeOccurred();
      return _connection;

    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Only records the request; the pool is told when closeConnection runs, and a later call
   * overwrites the earlier reason and throwable.
   */
  public void markConnectionForDeath(String reason, Throwable throwable) {
    _connectionMarkedForDeath = true;
    _deathReason = reason;
    _deathThrowable = throwable;
  }

  /**
   * Opens the pooled connection on first use and installs the database context and tracing on it;
   * writable handlers switch off auto-commit so that their statements join one transaction until
   * commit or rollback.
   */
  private void checkAndGetConnection() {
    if (isConnectionActive()) {
      // The message is passed only when the active flag is already set, i.e. when the connection
      // is acquired again before done().
      Assert.check("A connection is already active");
    }

    if (_connection == null) {
      ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.GET_CONNECTION);
      try {
        _connection = _pool.getConnection();
        getDBSupport().setConnectionContext(_connection);
        getDBSupport().enableTracingOnConnection(_connection);
        // A failure to switch off auto-commit surfaces as a DBException, and the connection stays
        // assigned to the handler.
        if (!_isReadonly) {
          try {
            _connection.setAutoCommit(false);
          } catch (SQLException e) {
            throw new DBException(DisplayKey.get("Java.Database.DBException.ErrorGettingConnectionToWrite", e));
          }
        }
      } finally {
        Profiler.pop(profilerFrame);
      }
    }

    setConnectionActive(true);
  }

  /**
   * The active check runs only after a write; for a connection that was only read from, done()
   * just clears the flag.
   */
  public void done() {
    if (isConnectionWrittenTo()) {
      Assert.check(isConnectionActive() ? null : "No connection is active?");
    }
    setConnectionActive(false);
  }

  /**
   * Reports whether a write occurred on the current connection, not whether the handler was
   * constructed read-only.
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

  /**
   * May return null before the first acquisition or after closeConnection.
   */
  private Connection getConnection() {
    return _connection;
  }

  /**
   * True while no write path has fetched the current connection; the assertion flags the
   * impossible state of a write flag without an open connection.
   */
  boolean isReadOnly() {
    // Complain if a write occurred but there is no open connection.
    Assert.check(_writeOccurred && (_connection == null) ?
        "A write couldn't have occurred if there's no open connection" : null);
    return !_writeOccurred;
  }

  /**
   * Refuses once a write occurred, so uncommitted writes are never discarded by a close that
   * expects only reads.
   */
  public void closeReadOnlyConnection() {
    if (_writeOccurred) {
      throw new DBException(DisplayKey.get("Java.Database.DBException.CantCloseConnectionWithActiveWrites"));
    }
    closeConnection();
  }
    
  /**
   * The caller must have called done() first; closing while the active flag is set trips the first
   * assertion.
   */
  void closeConnection() {
    Assert.check(isConnectionActive() ? "A connection is still active, can't close connection" : null);
    Assert.check(_writeOccurred && (_connection == null) ?
                 "A write couldn't have occurred if there's no open connection" : null);

    try {
      if (_connection != null) {
        ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.CLOSE_CONNECTION);
        try {
          //reset the auto-commit option back to the default true.  This was set in
          //<code>checkAndGetConnection</code> above
          DatabaseDependencies.getDatabase().getDBSupport().disableTracingOnConnection(_connection);
          // Auto-commit is restored only for externally managed pools; otherwise the connection
          // goes back to the pool with the setting it had.
          if (_pool.isExternallyManaged()) {   // get ready for the external manager
            _connection.setAutoCommit(true);
          }
        } finally {
          try {
            // Runs in a finally so the connection is closed even when disabling tracing or
            // restoring auto-commit throws.
            _connection.close();
          } finally {
            Profiler.pop(profilerFrame);
          }
        }
      }
    } catch (SQLException e) {
      throw new DBException(DisplayKey.get("Java.Database.DBException.ErrorClosingConnection", e));
    } finally {
      // Runs even when closing failed; _connection is still the closed reference at this point, so
      // the pool can identify which connection to discard.
      if (_connectionMarkedForDeath) {
        // Connections that failed with a constraint violation SQLException are not marked for death.
        if (_deathThrowable instanceof SQLException &&
                DatabaseDependencies.getDatabase().getDBSupport().isConstraintViolationSQLException((SQLException) _deathThrowable)) {
          PLLoggerCategory.SERVER_DATABASE.debug("Not invalidating connection death because it is a constraint violation (sql state: "
                  + ((SQLException) _deathThrowable).getSQLState() + "): " + _deathReason);
        } else {
          _pool.markConnectionForDeath(_connection, _deathReason, _deathThrowable);
        }
      }
      // Clearing both fields last lets the next get*Connection call open a fresh connection with a
      // clean write flag.
      clearWriteOccurred();
      _connection = null;
    }
  }

  private void writeOccurred() {
    _writeOccurred = true;
  }

  private void clearWriteOccurred() {
    _writeOccurred = false;
  }

  private DBSupport getDBSupport() {
    return DatabaseDependencies.getDatabase().getDBSupport();
  }

  private boolean isConnectionActive() {
    return _connectionActive;
  }

  private void setConnectionActive(boolean connectionActive) {
    _connectionActive = connectionActive;
  }

  /**
   * Shared by every handler and increased only when a read gives up after its last deadlock retry,
   * so the logged figure counts abandoned reads across the process.
   */
  private static final AtomicInteger NUM_READ_WRITE_DEADLOCKS = new AtomicInteger();

  /**
   * Retries a read only while the DBException reports a deadlock or lock timeout; executeQueryCore
   * raises those types only when nothing was written, so failures after writes are rethrown at
   * once.
   */
  public void executeQuery(PreparedSelectStatementHandler stmtHandler, ResultSetHandler rsHandler) {
    int maxRetries = stmtHandler.getRetryCount();
    int retryCount = 0;
    while (retryCount <= maxRetries) {
      try {
        executeQueryCore(stmtHandler, rsHandler);
        break;
      } catch (DBException dbe) {
        if (dbe.isDeadlockOrLockTimeOutException()) {
          // With a retry count of 3, attempts with retryCount 0 and 1 are retried and the failure
          // at retryCount 2 is thrown, so at most three attempts run; a count of 0 throws after
          // the first failure.
          if (retryCount >= maxRetries - 1) {
            Session session = ServerDependencies.getTransactionManager().getSession();
            if (session != null) {
              List<SQLDebugWrapper> sqlList = session.getMostRecentSQL().getSql();
              String lastSQL = (sqlList.size() == 0) ? ("") : (", sql = " + sqlList.get(sqlList.size() - 1));
              PLLoggerCategory.SERVER_DATABASE.info("Reader chosen as deadlock victim, number of read/write deadlocks = " + NUM_READ_WRITE_DEADLOCKS.incrementAndGet() + ", number of retries = " + (retryCount + 1) + lastSQL);
            }
            throw dbe;
          }
          // Drops the failed statement from the session log and any rows already handed to the
          // result handler, so the retry starts with clean results.
          clearLastSQL();
          rsHandler.resetResults();
          retryCount++;
        } else {
          throw dbe;
        }
      }
    }
  }

  /**
   * The profiler frame is pushed only after the connection is obtained, so if acquisition throws,
   * both frame and connection stay null and the finally neither pops nor calls done().
   */
  private void executeQueryCore(PreparedSelectStatementHandler stmtHandler, ResultSetHandler rsHandler) {
    ResultSet rs = null;
    PreparedStatement stmt = null;
    Connection connection = null;
    SQLDebugWrapper sqlDebugWrapper = stmtHandler.getSQLDebugWrapper();
    ProfilerFrame frame = null;
    int rowsread = 0;
    try {
      connection = getConnectionForRead();
      frame = Profiler.push(ProfilerTag.EXECUTE_QUERY_TAG, true);
      String sqlParams = stmtHandler.getParametersDebugString();
      frame.setPropertyValue("Sql", stmtHandler.getSQLString());
      frame.setPropertyValue("Values", sqlParams);
      frame.setProperty("Prepared");
      frame.setPropertyValue("Db", getDatabaseIdentifier());

      // Recorded before preparing, so a prepare failure still shows this statement as the last
      // executed SQL in the diagnostic report.
      addSQL(sqlDebugWrapper);
      stmt = stmtHandler.prepare(connection);

      stmt.setFetchSize(stmtHandler.getFetchSize());

      rs = executeQuery(stmtHandler, stmt);
      rowsread = readRows(stmtHandler, rs, rsHandler);
    } catch (Throwable t) {
      // Builds the diagnostic text before classifying the error so that every wrapped exception
      // carries it.
      String executedSQL;
      try {
        executedSQL = getExecutedSQL(connection, t, sqlDebugWrapper);
      } catch (UnsupportedOperationException uoe) {
        executedSQL = "unsupported";
      }
      String message = PLDependencies.getLanguages().getPropertyInDefaultLocale(DBException.Nested, t) +
          " EXECUTED SQL [" + executedSQL + "]";

      // deadlocks and lock timeouts are only reported as such when nothing was written
      if (!isConnectionWrittenTo()) {
        if (isDeadlockException(t)) {
          throw new DBDeadlockException(message, t);
        }
        if (isLockTimeoutException(t)) {
          throw new DBLockTimeoutException(message, t);
        }
      }

      if (isQueryCancelledException(t)) {
        throw new DBException(DisplayKey.get("Java.Database.OracleCancelSql"));
      }

      // DBExceptions pass through unchanged so their type and message are not wrapped a second
      // time.
      if (t instanceof DBException) {
        throw ((DBException) t);
      } else {
        throw new DBException(DisplayKey.get("Java.Database.NestedWithSQL", t, executedSQL), t);
      }
    } finally {
      // Closing errors are swallowed so they cannot replace the exception already being thrown
      // from the catch block.
      try {
        if (rs != null) {
          rs.close();
        }
      } catch (Throwable e) {
        // ignore
      }
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (Throwable e) {
        //ignore
      }

      if (frame != null) {
        frame.setCounterValue("Rows", rowsread);
        Profiler.pop(frame);
      }
      if (connection != null) {
        done();
      }
    }
  }

  private ResultSet executeQuery(PreparedSelectStatementHandler stmtHandler, PreparedStatement stmt) throws SQLException {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.EXECUTE_DATABASE_QUERY_TAG, true);
    try {
      return stmtHandler.executeQuery(stmt);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * The handler's readNextRow() is checked before rs.next(), so it can stop reading without
   * advancing the cursor past a row it does not want.
   */
  private int readRows(PreparedSelectStatementHandler stmtHandler, ResultSet rs, ResultSetHandler rsHandler) throws SQLException {
    int rowCount = 0;
    ProfilerFrame readFrame = Profiler.push(ProfilerTag.READ_ROWS, true);
    try {
      while (stmtHandler.readNextRow() && rs.next()) {
        rsHandler.readRow(rs);
        rowCount++;
      }
      return rowCount;
    } finally {
      // Records the count even when reading throws, so the profiler shows how far reading got.
      readFrame.setCounterValue("Rows", rowCount);
      Profiler.pop(readFrame);
    }
  }

  /**
   * Executes a stored procedure. The proc is expected to return the result sets
   * in the order defined by the rsHandlers array.
   */
  public void executeStoredProcedure(String sql, ResultSetHandler[] rsHandlers) {
    ResultSet rs = null;
    Statement s = null;
    ProfilerFrame queryProfilerFrame = Profiler.push(ProfilerTag.EXECUTE_QUERY_TAG, true);
    queryProfilerFrame.setPropertyValue("Sql", sql);
    queryProfilerFrame.setPropertyValue("Db", getDatabaseIdentifier());
    SQLDebugWrapper sqlDebugWrapper = new SQLDebugWrapper(sql, null);
    // Recorded before the connection is taken, so even an acquisition failure is reported against
    // this SQL.
    addSQL(sqlDebugWrapper);

    Connection connection = null;
    int rowCount = 0;

    try {
      connection = getConnectionForRead();
      s = connection.createStatement();

      ProfilerFrame dbQueryProfilerFrame = Profiler.push(ProfilerTag.EXECUTE_DATABASE_QUERY_TAG, true);
      boolean gotResultSet;
      try {
        gotResultSet = s.execute(sql);
      } finally {
        Profiler.pop(dbQueryProfilerFrame);
      }

      ProfilerFrame readFrame = Profiler.push(ProfilerTag.READ_ROWS, true);
      try {
        int rsCount = 0;
        ResultSetHandler rsHandler;

        // Keep alternating between checking for an update count or more results,
        // as per the example documented in Statement.getMoreResults().
        for (; rsCount < rsHandlers.length; gotResultSet = s.getMoreResults()) {
          if (gotResultSet) {
            // Check for more result sets
            rs = s.getResultSet();
            if (rs != null) {
              rsHandler = rsHandlers[rsCount];
              while (rs.next()) {
                rsHandler.readRow(rs);
                rowCount++;
              }
              rsCount++;
            }
          } else {
            int updateCount = s.getUpdateCount();
            if (updateCount >= 0) {
              // execute returned a return value (not result set)
              // Do nothing: we silently ignore the return value...
            } else {
              // No more results (implied by updateCount being -1)
              break; // exit the for loop
            }
          }
        }
      } finally {
        readFrame.setCounterValue("Rows", rowCount);
        Profiler.pop(readFrame);
      }
    } catch (Throwable sqle) {
      // Any failure, including one from a row handler, marks the connection for death before the
      // DBException is raised.
      markConnectionForDeath("failed to execute stored procedure", sqle);

      throw new DBException(DisplayKey.get("Java.Database.NestedWithSQL", sqle,
          getExecutedSQL(connection, sqle, sqlDebugWrapper)), sqle);
    } finally {
      try {
        // Only the last result set is closed here; by default JDBC's getMoreResults() closes the
        // previous one when it advances.
        if (rs != null) {
          rs.close();
        }
      } catch (Throwable t) {
        // ignore
      }
      try {
        if (s != null) {
          s.close();
        }
      } catch (Throwable t) {
        // ignore
      }
      queryProfilerFrame.setCounterValue("Rows", rowCount);
      Profiler.pop(queryProfilerFrame);

      if (connection != null) {
        done();
      }
    }
  }

  public int executeUpdate(String sql) {
    return executeUpdate(sql, false);
  }

  /**
   * Disabling escape processing sends the SQL to the driver without JDBC escape translation.
   */
  public int executeUpdate(String sql, boolean disableEscapeProcessing) {
    int rowCount = 0;
    Statement statement = null;
    ProfilerFrame frame = Profiler.push(ProfilerTag.EXECUTE_UPDATE_TAG, true);
    try {
      frame.setPropertyValue("Sql", sql);
      frame.setPropertyValue("Db", getDatabaseIdentifier());
      SQLDebugWrapper sqlDebugWrapper = new SQLDebugWrapper(sql, null);
      addSQL(sqlDebugWrapper);
      Connection connection = null;
      try {
        // Flags the write before executing, so the connection counts as written to even if the
        // statement then fails.
        connection = getConnectionForWrite();
        statement = connection.createStatement();
        if (disableEscapeProcessing)
          statement.setEscapeProcessing(false);
        rowCount = statement.executeUpdate(sql);
        return rowCount;
      } catch (Throwable t) {
        markConnectionForDeath("failed to execute update", t);

        PLLoggerCategory.SERVER_DATABASE.info("=>Failed to execute update: " + t);

        throw new DBException(DBException.Nested, new String[]{" EXECUTED SQL [" + getExecutedSQL(connection, t, sqlDebugWrapper) + "]"}, t);
      } finally {
        try {
          if (statement != null) {
            statement.close();
          }
        } catch (Throwable t) {
          // ignore
        }
      }
    } finally {
      frame.setCounterValue("Rows", rowCount);
      Profiler.pop(frame);
      // Called in the outer finally, so the active flag is cleared whether the update succeeds,
      // fails or the connection cannot be obtained.
      done();
    }
  }

  public void commitForEncryptionUpgrade() {
    commitConnection(false);
  }

  /**
   * Both commit and rollback go through getConnectionForWrite, so they also set the write flag;
   * this method does not clear it afterwards, unlike the transaction-manager helpers below.
   */
  private void commitConnection(boolean rollback) {
    ProfilerFrame frame = Profiler.push(ProfilerTag.COMMIT_TAG, true);
    boolean framePopped = false;
    try {
      frame.setPropertyValue("Db", getDatabaseIdentifier());

      try {
        Connection connection = getConnectionForWrite();
        if (!rollback) {
          connection.commit();
        } else {
          connection.rollback();
        }
      } catch (Throwable t) {
        markConnectionForDeath("failed to commit/rollback a connection", t);

        throw new DBException(DisplayKey.get("Java.Database.NestedWithSQL", t, "EXECUTING COMMIT OR ROLLBACK"), t);
      } finally {
        // Popping before done() keeps profiler frames in stack order; framePopped stops the outer
        // finally popping again, and that outer pop covers only a failure from
        // getDatabaseIdentifier before the inner try.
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
   * Returns the row count from executeUpdate after the statement handler's postExecuteUpdate has
   * seen it.
   */
  public int executeUpdate(PreparedUpdateStatementHandler stmtHandler) {
    PreparedStatement preparedStatement = null;
    ProfilerFrame frame = Profiler.push(ProfilerTag.EXECUTE_UPDATE_TAG, true);
    boolean doneCalled = false;
    int rowCount = 0;
    try {
      String sqlParams = stmtHandler.getParametersDebugString();
      frame.setPropertyValue("Values", sqlParams);
      frame.setProperty("Prepared");
      frame.setPropertyValue("Db", getDatabaseIdentifier());
      frame.setPropertyValue("Sql", stmtHandler.getSQLString());

      SQLDebugWrapper sqlDebugWrapper = stmtHandler.getSQLDebugWrapper();
      addSQL(sqlDebugWrapper);

      Connection connection = null;
      try {
        connection = getConnectionForWrite();
        preparedStatement = stmtHandler.prepare(connection);

        rowCount = preparedStatement.executeUpdate();
        // done() runs before postExecuteUpdate, so the active flag is clear while the handler
        // post-processes; doneCalled keeps the outer finally from calling done() a second time.
        done();
        doneCalled = true;
        stmtHandler.postExecuteUpdate(rowCount);
        return rowCount;
      } catch (Throwable sqle) {
        // This also catches exceptions from postExecuteUpdate, which mark the connection for death
        // like SQL failures.
        markConnectionForDeath("failed to execute update", sqle);

        throw new DBException(DBException.Nested, new String[]{" EXECUTED SQL [" + getExecutedSQL(connection, sqle, sqlDebugWrapper) + "]"}, sqle);
      } finally {
        try {
          if (preparedStatement != null) {
            preparedStatement.close();
          }
        } catch (Throwable t) {
          // ignore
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
   * Get the dbType information
   *
   * @return a String array with dbType details (Product Name, Version, Driver Name, Driver Version)
   */
  public String[] getDbTypeInfo() {
    String[] values = new String[]{null, null, null, null};

    // done() is not in a finally, so only an SQLException from the metadata calls still reaches
    // it.
    Connection connection = getConnectionForRead(); // note that this will be disconnected below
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
   * An SQL failure surfaces as IllegalArgumentException carrying the diagnostic report, not as a
   * DBException, and the connection is not marked for death.
   */
  public ResultSetMetaData getStatementMetaData(PreparedSelectStatementHandler stmtHandler) {
    ProfilerFrame frame = Profiler.push(ProfilerTag.GET_READ_CONNECTION_TAG, true);

    SQLDebugWrapper sqlDebugWrapper = stmtHandler.getSQLDebugWrapper();
    addSQL(sqlDebugWrapper);

    Connection connection = getConnectionForRead();
    PreparedStatement preparedStatement = null;
    ResultSetMetaData metaData = null;
    try {
      preparedStatement = stmtHandler.prepare(connection);

      // When the driver cannot describe a prepared statement before it runs, the statement is
      // executed first so getMetaData() returns column information.
      if (!getDBSupport().supportsGettingMetaDataBeforePreparedStmtExecution()) {
        preparedStatement.execute();
      }
      // Built while the prepared statement is still open; the finally closes the statement only
      // afterwards.
      metaData = new PersistentResultSetMetaData(preparedStatement.getMetaData());
    } catch (SQLException sqle) {
      throw new IllegalArgumentException(PLDependencies.getLanguages().getPropertyInDefaultLocale(DBException.Nested, sqle) +
          " EXECUTED SQL [" + getExecutedSQL(connection, sqle, sqlDebugWrapper) + "]");
    } finally {
      try {
        if (preparedStatement != null) {
          preparedStatement.close();
        }
      } catch (Throwable t) {
        //ignore
      }
      Profiler.pop(frame);
      if (connection != null) {
        done();
      }
    }
    return metaData;
  }

  public int executeBatchUpdate(PreparedUpdateStatementHandler stmtHandler) {
    PreparedStatement stmt = null;
    ProfilerFrame frame = Profiler.push(ProfilerTag.EXECUTE_BATCH_UPDATE_TAG, true);
    String sqlParams = stmtHandler.getParametersDebugString();
    frame.setProperty("Batch");
    frame.setPropertyValue("Db", getDatabaseIdentifier());

    frame.setPropertyValue("Sql", stmtHandler.getSQLString());
    frame.setPropertyValue("Values", sqlParams);
    SQLDebugWrapper sqlDebugWrapper = stmtHandler.getSQLDebugWrapper();
    addSQL(sqlDebugWrapper);
    boolean doneCalled = false;

    Connection connection = null;
    int updateCount = 0;
    try {
      connection = getConnectionForWrite();
      stmt = stmtHandler.prepare(connection);
      // DBSupport turns the per-statement return codes into the total that is reported to the
      // profiler and to postExecuteUpdate.
      int[] retcode = stmt.executeBatch();
      updateCount = getDBSupport().getBatchRowCount(stmt, retcode);
      // Same ordering as the single prepared update: the active flag is cleared before
      // postExecuteUpdate, and doneCalled prevents a second done().
      done();
      doneCalled = true;
      frame.setPropertyValue("Rows", Integer.toString(updateCount));
      stmtHandler.postExecuteUpdate(updateCount);
    } catch (Throwable sqle) {
      markConnectionForDeath("failed to execute batch update", sqle);

      throw new DBException(DisplayKey.get("Java.Database.NestedWithSQL", sqle,
          getExecutedSQL(connection, sqle, sqlDebugWrapper)), sqle);
    } finally {
      frame.setCounterValue("Rows", updateCount);

      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (Throwable t) {
        //ignore
      }
      Profiler.pop(frame);
      if (!doneCalled) {
        done();
      }
    }

    return updateCount;
  }

  /**
   * Runs one statement with auto-commit on, so it commits by itself outside the handler's
   * transaction, then switches auto-commit off again in the finally.
   */
  public int executeSingleStatementTransaction(String sql, boolean useCallableStatement, boolean disableEscapeProcessing) {
    int affectedRowCount = 0;
    Statement statement = null;
    CallableStatement callableStatement = null;
    Connection connection = null;

    SQLDebugWrapper sqlDebugWrapper = new SQLDebugWrapper(sql, null);
    ProfilerFrame frame = Profiler.push(ProfilerTag.EXECUTE_UPDATE_TAG, true);
    try {
      frame.setPropertyValue("Sql", sql);
      connection = getConnectionForWrite();
      // Set after getConnectionForWrite, so the connection also carries the write flag while
      // auto-commit is on.
      connection.setAutoCommit(true); //All queries in a single-statement transaction are automatically committed by the server
      addSQL(sqlDebugWrapper);
      if (useCallableStatement) {
        callableStatement = connection.prepareCall(sql);
        boolean returnsResultSet = callableStatement.execute();
        // Checked only when Java assertions are enabled; otherwise a call that returns a result
        // set yields the driver's update count for it.
        assert (!returnsResultSet);
        affectedRowCount = callableStatement.getUpdateCount();
        // Closing and nulling each statement on success keeps the finally from closing it a second
        // time.
        callableStatement.close();
        callableStatement = null;
      } else {
        statement = connection.createStatement();
        if (disableEscapeProcessing)
          statement.setEscapeProcessing(false);
        affectedRowCount = statement.executeUpdate(sql);
        statement.close();
        statement = null;
      }
    } catch (Throwable sqle) {
      markConnectionForDeath("failed to execute single-statement transaction", sqle);

      PLLoggerCategory.SERVER_DATABASE.error("Failed: " + sql);

      throw new DBException(DisplayKey.get("Java.Database.NestedWithSQL", sqle,
          getExecutedSQL(connection, sqle, sqlDebugWrapper)), sqle);
    } finally {
      try {
        if (statement != null) {
          statement.close();
        }
        if (callableStatement != null) {
          callableStatement.close();
        }
        if (connection != null) {
          // Restores the transactional mode whenever a connection was obtained; any error here is
          // swallowed with the statement-closing errors.
          connection.setAutoCommit(false);
        }
      } catch (Throwable t) {
        //ignore
      }
      frame.setCounterValue("Rows", affectedRowCount);
      Profiler.pop(frame);
      done();
    }
    return affectedRowCount;
  }

  /**
   * Without a current session the SQL is not recorded, and later diagnostics fall back to what
   * lastExecutedSQL supplies.
   */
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
   * Classification depends only on the SQL state of this exception; chained exceptions are checked
   * one by one in getExecutedSQL.
   */
  private boolean isDeadlockException(Throwable t) {
    if (t instanceof SQLException) {
      SQLException sqle = (SQLException) t;
      return "40001".equals(sqle.getSQLState());
    }
    return false;
  }

   /**
    * Matches either of two SQL states or one vendor error code, so a lock timeout is recognised
    * even when its SQL state is not one of the two.
    */
   private boolean isLockTimeoutException(Throwable t) {
    if (t instanceof SQLException) {
      SQLException sqle = (SQLException) t;
      return "40XL1".equals(sqle.getSQLState()) ||
             "40XL2".equals(sqle.getSQLState()) ||
             sqle.getErrorCode() == 50200;
    }
    return false;
  }

  /**
   * Both the SQL state and the error code must match; either alone is not treated as a cancelled
   * query.
   */
  public boolean isQueryCancelledException(Throwable t) {
    if (t instanceof SQLException) {
      SQLException sqle = (SQLException) t;
      // SQL state and error code reported for a cancelled query
      return "99999".equals(sqle.getSQLState()) && sqle.getErrorCode() == 40;
    }
    return false;
  }

  /**
   * Prints to standard output, indented by one tab per reference; for example, with _refCount 2
   * each line starts with two tabs.
   */
  void printStackTrace(String method) {
    StringBuilder indent = new StringBuilder();
    for (int i = 0; i < _refCount; i++) {
      indent.append("\t");
    }
    StringBuffer msg = new StringBuffer();
    msg.append(indent).append(method).append("\n");
    StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
    int j = 0;
    // Stops after six kept frames (j from 0 to 5); frames of ConnectionHandlerFactory and
    // java.lang, including Thread.getStackTrace itself, are skipped and not counted.
    for (int i = 0; i < stackTraceElements.length && j <= 5; i++) {
      StackTraceElement e = stackTraceElements[i];
      if (!e.getClassName().startsWith(ConnectionHandlerFactory.class.getName()) &&
          !e.getClassName().startsWith("java.lang.")) {
        msg.append(indent).append("\t").append(e).append("\n");
        j++;
      }
    }
    System.out.println(msg);
  }

  /**
   * Builds a multi-line report of the error, the connection state, the transaction and the
   * recorded SQL; it only reads state and is used to enrich exception messages.
   */
  private String getExecutedSQL(Connection connection, Throwable throwable, SQLDebugWrapper lastExecutedSQL) {
    TransactionManager transactionManager = ServerDependencies.getTransactionManager();
    Session session = transactionManager.getSession();
    MostRecentSQL mostRecentSQL = (session != null) ? session.getMostRecentSQL() : new MostRecentSQL();
    List<SQLDebugWrapper> list = mostRecentSQL.getSql();
    StringBuilder sb = new StringBuilder();
    DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();

    if (throwable instanceof SQLException) {
      // Walks the whole getNextException() chain, because drivers may attach further errors behind
      // the first one.
      for (SQLException sqle = (SQLException) throwable; sqle != null; sqle = sqle.getNextException()) {
        sb.append("\nSQLException.getErrorCode() = ").append(sqle.getErrorCode()).
            append("\nSQLException.getSQLState() = ").
            append(sqle.getSQLState());
        if (isDeadlockException(sqle)) {
          sb.append("\nDEADLOCK");
        } else if (isLockTimeoutException(sqle)) {
          sb.append("\nLOCK TIMEOUT");
        }
        // Database-specific details, if the DBSupport provides any
        List<String> sqlExceptionInfo = dbSupport.getSQLExceptionInfo();
        if (sqlExceptionInfo != null) {
          for (String exceptInfo : sqlExceptionInfo) {
            sb.append("\n").append(exceptInfo);
          }
        }
      }
    } else {
      sb.append("\nException: ")
          .append(throwable.getMessage())
          .append("\nCause: ")
          .append(throwable.getCause());
    }

    String isolationLevel = null;
    String autocommit = null;
    // Without a connection, isolation level and auto-commit stay null and are appended as the text
    // "null" further down.
    if (connection == null) {
      sb.append("Connection not established\n");
    } else {
      try {
        // mask the password in the connection URL
        String connectionURL = connection.getMetaData().getURL();
        // The URL passes through DBSupport's masking before it is added to the report.
        String urlWithMaskedPassword = dbSupport.maskPasswordInJdbcURL(connectionURL);
        sb.append("\nConnection: ").append(urlWithMaskedPassword).append("\n");
      } catch (SQLException e) {
        // do nothing
      }
      int iLevel;
      try {
        iLevel = connection.getTransactionIsolation();
        switch (iLevel) {
          case Connection.TRANSACTION_NONE:
            isolationLevel = " None";
            break;
          case Connection.TRANSACTION_READ_UNCOMMITTED:
            isolationLevel = " Read Uncommitted";
            break;
          case Connection.TRANSACTION_READ_COMMITTED:
            isolationLevel = " Read Committed";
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
        isolationLevel = " Exception getting transaction isolation level ";

      }

      try {
        autocommit = Boolean.toString(connection.getAutoCommit());
      } catch (Throwable t) {
        autocommit = "Exception getting autocommit";

      }
    }
    sb.append("\n");

    String actionName = dbSupport.getActionName();
    Key currentUserID = PLDependencies.getCommonDependencies().getCurrentUserID();
    if (actionName != null) {
      sb.append("Action: ").append(actionName).append("\n");
    }
    if (currentUserID != null) {
      sb.append("App server user ID: ").append(currentUserID.getValue()).append("\n");
    }
    sb.append("Isolation level: ").append(isolationLevel).append("\n");
    sb.append("Autocommit: ").append(autocommit).append("\n");
    Date startTime = PLDependencies.getCommonDependencies().getTimestamp();
    Date currentTime = PLDependencies.getSystemClock().getDateTime();
    sb.append("App server transaction started at: ").append(startTime).append(", current time: ").append(currentTime)
        .append(", _isReadOnly: ").append(_isReadonly).append("\n");
    if (session != null) {
      EntityBundleImpl bundle = session.getBundle();
      if (bundle != null) {
        int numBeansInBundle = bundle.getBeansInBundle().size();
        int numInserts = bundle.getInsertedBeans().size();
        int numUpdates = bundle.getUpdatedBeans().size();
        int numDeletes = bundle.getRemovedBeans().size();
        sb.append("Num beans in bundle: ").append(numBeansInBundle).append(", num inserts: ").append(numInserts).
            append(", num updates: ").append(numUpdates).
            append(", num deletes: ").append(numDeletes).append("\n");
      }
    }
    // The last line of SQL prefers the statement that failed over the session's last recorded
    // entry; the loop below lists every recorded entry except the final one.
    if (list.size() > 0) {
      sb.append("Last Executed SQL:\n");
      sb.append((lastExecutedSQL != null) ? (lastExecutedSQL.toString()) : (list.get(list.size() - 1))).append("\n");

      // Lock details appear only when SQL was recorded, and a session without a lock manager
      // reports zero locks.
      Set<DBLock> locks = (session != null && session.getLockManager() != null) ?
          session.getLockManager().getLocks() :
          Collections.<DBLock>emptySet();
      sb.append(locks.size()).append(" locks held by session:\n");

      int lockCtr = 0;
      for (DBLock lock : locks) {
        String tableName =
            DatabaseDependencies.getTableMetadataFactory().getTableMetadata(lock.getType()).getTableName();
        sb.append("\tLock #").append(lockCtr++).
            append(": Table name: ").append(tableName).
            append(", Value map: ").append(lock.getValueMap().toString()).append("\n");
      }

      sb.append(mostRecentSQL.getNumSQL()).
          append(" statements executed in transaction. Other recorded SQL Executed within transaction:\n");
      for (int index = 0; index < list.size() - 1; index++) {
        sb.append(list.get(index).toString()).append("\n");
      }
    } else {
      // With no recorded SQL, the failing statement is still shown if the caller supplied it.
      if (lastExecutedSQL != null) {
        sb.append("Error executing:\n").append(lastExecutedSQL.toString());
      } else {
        sb.append("No SQL executed within transaction\n");
      }
    }
    return sb.toString();
  }

  private String getDatabaseIdentifier() {
    return _pool.getDatabaseIdentifier();
  }


  /**
   * Callers should check this before the three helpers below, which use the connection without a
   * null check.
   */
  boolean hasConnection() {
    return getConnection() != null;
  }

  /**
   * The write flag is cleared only after the rollback succeeds; if rollback throws, the connection
   * still counts as written to.
   */
  void rollbackAndResetFlag() throws SQLException {
      getConnection().rollback();
      clearWriteOccurred();

  }

  boolean isAutoCommit() throws SQLException {
      return getConnection().getAutoCommit();
  }

  /**
   * As with rollback, the write flag is cleared only once the commit succeeds.
   */
  void commitAndRestFlagForTransactionManager() throws SQLException {
      getConnection().commit();
      clearWriteOccurred();
  }
}
