/*
 * Creates, checks and recycles pooled JDBC connections for a DBCP pool. Each pool callback it
 * overrides is wrapped in a profiler frame that is popped in a finally block. makeObject opens a
 * raw connection and forces auto-commit on, read-committed isolation and read-write mode. It then
 * runs the configured initialization statements and turns auto-commit off. passivateObject later
 * rejects any connection whose settings have drifted from that state or that was marked for death.
 * The initialization statement list is state set through a package-level setter and read on every
 * new connection.
 */
package com.elnovio.pl.system.database.connection;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingConnection;
import org.apache.commons.pool.KeyedObjectPool;
import org.apache.commons.pool.KeyedObjectPoolFactory;
import org.apache.commons.pool.ObjectPool;

/**
 * A DBCP poolable connection factory that initializes new connections and profiles pool operations.
 */
class DBCPNonSyncPoolableConnectionFactory extends PoolableConnectionFactory {

  /**
   * Starts as an empty list, so new connections run no extra statements until the setter replaces
   * it. The setter keeps the list it is given by reference.
   */
  private List<ConnectionInitializationStatement> _statementsToExecuteUponConnectionInitialization = new ArrayList<ConnectionInitializationStatement>();

  public DBCPNonSyncPoolableConnectionFactory(ConnectionFactory connFactory, ObjectPool pool, KeyedObjectPoolFactory stmtPoolFactory, String validationQuery) {
    // The two false arguments are DBCP's default read-only and default auto-commit flags.
    super(connFactory, pool, stmtPoolFactory, validationQuery, false, false);
  }

  /**
   * Synchronized, so this factory creates at most one connection at a time.
   */
  public synchronized Object makeObject() throws Exception {
    ProfilerFrame dbcpGetNewConn = Profiler.push(ProfilerTag.DBCP_GET_NEW_CONN);
    try {
      Object o = null;
      ProfilerFrame dbcpGetNewConnFromDatabase = Profiler.push(ProfilerTag.DBCP_GET_NEW_CONN_FROM_DATABASE);
      try {
        // Only the driver call is timed under the inner frame, which keeps database connect time
        // apart from the setup that follows.
        o = _connFactory.createConnection();
      }
      finally {
        Profiler.pop(dbcpGetNewConnFromDatabase);
      }
      // Initialization runs on the raw connection before any statement-pooling wrapper is added.
      // If an init statement fails, the connection is closed and the SQLException leaves
      // makeObject.
      initializeConnection((Connection) o);
      if (null != _stmtPoolFactory) {
        KeyedObjectPool stmtpool = _stmtPoolFactory.createPool();
        o = new PoolingConnection((Connection) o, stmtpool);
        // The pooling connection is the factory for its own statement pool, so the two are linked
        // only after both exist.
        stmtpool.setFactory((PoolingConnection) o);
      }
      // The result is always a DBCPPoolableConnection, which passivateObject and activateObject
      // cast back to.
      return new DBCPPoolableConnection((Connection) o, _pool);
    }
    finally {
      Profiler.pop(dbcpGetNewConn);
    }
  }

  @Override
  public void destroyObject(Object obj) throws Exception {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.DBCP_DESTROY_CONN);
    try {
      super.destroyObject(obj);
    }
    finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public boolean validateObject(Object obj) {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.DBCP_VALIDATE_CONN);
    try {
      return super.validateObject(obj);
    }
    finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Prepare connection obj to be returned to pool
   */
  public void passivateObject(Object obj) throws Exception {
    DBCPPoolableConnection conn = (DBCPPoolableConnection) obj;
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.DBCP_PASSIVATE_CONN);
    try {
      // Throwing tells the pool this connection cannot go back to idle.
      if (conn.isMarkedForDeath() || !isValidConnectionSetting(conn)) {
        throw new Exception("Connection no longer valid");
      }
      // Rollback drops any uncommitted work left by the previous borrower before the connection
      // sits idle.
      conn.rollback();
      conn.clearWarnings();
      conn.passivate();
    }
    finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Prepare connection obj to be used by the caller taking it from the pool
   */
  public void activateObject(Object obj) throws Exception {
    DBCPPoolableConnection conn = (DBCPPoolableConnection) obj;
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.DBCP_ACTIVATE_CONN);
    try {
      conn.activate();
    }
    finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * With no validation query this returns without checking anything. Any SQLException from the
   * query or commit is logged and rethrown, while close errors are ignored.
   */
  public void validateConnection(Connection conn) throws SQLException {
    String query = _validationQuery;
    if (null != query) {
      Statement stmt = null;
      ResultSet rset = null;
      try {
        stmt = conn.createStatement();
        rset = stmt.executeQuery(query);
        // The commit ends the transaction the query opened, because connections are kept with
        // auto-commit off.
        conn.commit();
      }
      catch (SQLException e) {
        PLLoggerCategory.SERVER_DATABASE.warn("Error validating connection, evicting from pool", e);
        throw e;
      }
      finally {
        if (rset != null) {
          try {
            rset.close();
          }
          catch (Exception t) {
            // ignored
          }
        }
        if (stmt != null) {
          try {
            stmt.close();
          }
          catch (Exception t) {
            // ignored
          }
        }
      }
    }
  }

  void setStatementsToExecuteUponConnectionInitialization(List<ConnectionInitializationStatement> statementsToExecuteUponConnectionInitialization) {
    _statementsToExecuteUponConnectionInitialization = statementsToExecuteUponConnectionInitialization;
  }

  private List<ConnectionInitializationStatement> getStatementsToExecuteUponConnectionInitialization() {
    return _statementsToExecuteUponConnectionInitialization;
  }

  private void initializeConnection(Connection conn) throws SQLException {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.DBCP_INIT_NEW_CONN);
    try {
      //ensure our settings are in place
      conn.setAutoCommit(true);
      conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
      conn.setReadOnly(false);

      // Auto-commit stays on while these run, so each takes effect at once. Turning it off
      // afterwards gives the state isValidConnectionSetting requires.
      List<ConnectionInitializationStatement> stmts = getStatementsToExecuteUponConnectionInitialization();
      executeStatements(conn, stmts);
      //return to usual accept new transactions state
      conn.setAutoCommit(false);
    }
    finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Must match exactly what initializeConnection leaves: read-committed, writable, auto-commit
   * off. A borrower that changes any of these makes passivation fail.
   */
  private boolean isValidConnectionSetting(Connection conn) throws SQLException {
    return conn.getTransactionIsolation() == Connection.TRANSACTION_READ_COMMITTED &&
        !conn.isReadOnly() &&
        !conn.getAutoCommit();
  }

  /**
   * One Statement runs every set statement in list order, and an empty list runs nothing. On the
   * first failure the connection itself is closed before rethrowing, so no half-initialized
   * connection reaches the pool.
   */
  private void executeStatements(Connection connection, List<ConnectionInitializationStatement> stmts) throws SQLException {
    Statement statement = null;
    try {
      statement = connection.createStatement();
      for (ConnectionInitializationStatement stmt : stmts) {
        statement.executeUpdate(stmt.getSetStmt());
      }
    }
    catch (SQLException sqle) {
      try {
        connection.close();
      }
      catch (Exception ignore) {
      }
      throw sqle;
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

}
