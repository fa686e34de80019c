/*
 * Builds an Apache Commons DBCP pool for one configured database and hands out its connections
 * through a PoolingDriver under which the pool is registered by database name. The constructor
 * loads the JDBC driver for the database type, turns the pool's XML settings into a
 * GenericObjectPoolConfig, then wires a DriverManagerConnectionFactory, a
 * PoolableConnectionFactory and a GenericObjectPool together and registers the pool. getConnection
 * asks the driver for that pool by URL, may wrap the result in a debug proxy, and turns failures
 * into DBException. The statistics, clear and close calls all act on the same GenericObjectPool,
 * while init statements set later go onto the shared PoolableConnectionFactory.
 */
package com.elnovio.pl.system.database.connection;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.jdbcwrappers.ConnectionDebugHandler;
import com.elnovio.pl.system.exception.DBConnectionUnavailableException;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;
import com.elnovio.pl.system.server.config.database.DbcpConnectionPoolXMLNode;
import com.elnovio.pl.system.server.config.database.WhenExhaustedAction;

import gw.pl.util.ExceptionUtil;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.dbcp2.ConnectionFactory;
import org.apache.commons.dbcp2.DriverManagerConnectionFactory;
import org.apache.commons.dbcp2.PoolableConnection;
import org.apache.commons.dbcp2.PoolableConnectionFactory;
import org.apache.commons.dbcp2.PoolingDriver;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

/**
 * Uses DBCP to create/return connections to the datasource
 */
public class DBCPConnectionPool implements ConnectionPool {
  /**
   * Driver the pool is registered with; getConnection borrows and markConnectionForDeath
   * invalidates through it.
   */
  protected PoolingDriver _poolingDriver;
  /**
   * Shared by all debug proxies; getAndIncrement gives each wrapped connection its own number,
   * starting at 0.
   */
  protected AtomicInteger _connectionNumber = new AtomicInteger(0);
  private final String _dbName;
  /**
   * Kept after construction so setStatementsToExecuteUponConnectionInitialization can change the
   * init SQL of the running pool.
   */
  private PoolableConnectionFactory _poolingConnFactory;
  private GenericObjectPool<PoolableConnection> _genericObjectPool;

  /**
   * The driver class is loaded before the pool is built, because the pool's connection factory
   * opens connections through DriverManager.
   */
  public DBCPConnectionPool(String jdbcUrl, DatabaseXMLNode databaseXMLNode) {
    _dbName = databaseXMLNode.getDbName();
    DriverSupport.initDrivers(databaseXMLNode.getDbType());

    GenericObjectPoolConfig poolConfig = createDBCPParamsFromXMLNode(databaseXMLNode.getDbcpConnectionPoolXMLNode());
    createPoolingDriver(poolConfig, jdbcUrl);
  }

  @Override
  public Connection getConnection() {
    Connection conn = null;
    try {
      // PoolingDriver finds the pool by the name after its prefix, so a database named "main"
      // gives "jdbc:apache:commons:dbcp:main", matching the name used in createPoolingDriver.
      String jdbcUrl = "jdbc:apache:commons:dbcp:" + _dbName;
      conn = _poolingDriver.connect(jdbcUrl, null);

      // Only with debug logging is the connection wrapped; markConnectionForDeath recognises such
      // proxies and skips invalidating them.
      if (PLLoggerCategory.SERVER_DATABASE.isDebugEnabled()) {
        conn = debugConnection(conn);
      }
      return conn;
    } catch (Throwable t) {
      // close the connection if we got one
      if (conn != null) {
        try {
          // Closing a pooled connection returns it to the pool, so a connection borrowed before
          // the debug wrap or a later failure is not leaked.
          conn.close();
        } catch (SQLException sqle) {
          //ignore.
        }
      }
      // DBException passes through unchanged; any other throwable goes through
      // translateConnectException, which for unknown causes throws from inside that call.
      if (t instanceof DBException) {
        throw (DBException) t;
      } else {
        throw translateConnectException(t);
      }
    }
  }

  @Override
  public void markConnectionForDeath(Connection conn, String reason, Throwable throwable) {

    // constraint violations don't invalidate the connection
    if (throwable instanceof SQLException && DatabaseDependencies.getDatabase().getDBSupport().isConstraintViolationSQLException((SQLException) throwable)) {
      PLLoggerCategory.SERVER_DATABASE.debug("Not invalidating connection death because it is a constraint violation (sql state: " + ((SQLException) throwable).getSQLState() + "): " + reason);
      return;
    }

    if (throwable instanceof SQLException) {
      PLLoggerCategory.SERVER_DATABASE.info("Invalidating connection (sql state " + ((SQLException) throwable).getSQLState() + "): " + reason, throwable);
    } else {
      PLLoggerCategory.SERVER_DATABASE.info("Invalidating connection: " + reason, throwable);
    }
    try {
      // A debug proxy is not the object the pool handed out, so the pool could not match it; conn
      // must be non-null here since getClass is called on it.
      if (Proxy.isProxyClass(conn.getClass())) {
        PLLoggerCategory.SERVER_DATABASE.info("Skipping invalidating while in debug mode.");
      } else {
        _poolingDriver.invalidateConnection(conn);
      }
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void disconnectFromDatabase() {
    try {
      PLLoggerCategory.SERVER_DATABASE.debug("Clearing DB connection pool");
      // GenericObjectPool.clear destroys the idle connections only; borrowed ones stay out, and
      // the pool remains usable, unlike after close.
      _genericObjectPool.clear();
    } catch (Exception e) {
      throw new DBException("Unexpected exception disconnecting from database", e);
    }
    PLLoggerCategory.SERVER_DATABASE.debug("Done disconnecting from database");
  }

  @Override
  public void close() {
    PLLoggerCategory.SERVER_DATABASE.debug("Closing DB connection pool");
    // After close the pool no longer lends connections.
    _genericObjectPool.close();
  }

  @Override
  public int getNumActiveConnections() {
    return _genericObjectPool.getNumActive();
  }

  @Override
  public int getNumIdleConnections() {
    return _genericObjectPool.getNumIdle();
  }

  @Override
  public int getSize() {
    // The two counts are read separately, so under concurrent borrowing the sum is not an atomic
    // snapshot.
    return _genericObjectPool.getNumActive() + _genericObjectPool.getNumIdle();
  }

  @Override
  public boolean isExternallyManaged() {
    // The pool is created and owned by this object rather than supplied from outside.
    return false;
  }

  @Override
  public String getDatabaseIdentifier() {
    return _dbName;
  }

  private void createPoolingDriver(GenericObjectPoolConfig poolConfig, String jdbcUrl) {
    ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(jdbcUrl, null);
    // The null JMX name means the factory registers no MBean of its own; setPool below is required
    // before the factory can make pooled connections.
    _poolingConnFactory = new PoolableConnectionFactory(connectionFactory, null);
    _genericObjectPool = new GenericObjectPool<>(_poolingConnFactory, poolConfig);
    _poolingConnFactory.setPool(_genericObjectPool);

    // Defaults are applied before the pool is registered, so no caller can borrow a connection
    // built without them.
    setPoolingConnFactoryDefaults();

    // check whether a connection pool with this name is already registered
    PoolingDriver poolingDriver = new PoolingDriver();
    // PoolingDriver keeps registered pools in a shared static map, so a new instance still sees
    // pools registered earlier under the same name.
    for (String poolName : poolingDriver.getPoolNames()) {
      if (poolName.equals(_dbName)) {
        String message = _dbName + " already registered as a connection pool.";
        // Outside tests a second pool for the same database is refused; in tests only a warning is
        // logged and registerPool below replaces the earlier entry.
        if (!InitTab.isRunningTests()) {
          throw new IllegalStateException(message);
        }
        PLLoggerCategory.SERVER_DATABASE.warn(message);
        _poolingDriver = poolingDriver;
      }
    }
    poolingDriver.registerPool(_dbName, _genericObjectPool);
    _poolingDriver = poolingDriver;
  }

  private void setPoolingConnFactoryDefaults() {

    // Connections start with auto-commit off and it is not switched back on when returned, so
    // callers must commit explicitly; cached state avoids re-querying auto-commit and read-only.
    _poolingConnFactory.setCacheState(true);
    _poolingConnFactory.setEnableAutoCommitOnReturn(false);

    _poolingConnFactory.setDefaultAutoCommit(Boolean.FALSE);

    _poolingConnFactory.setDefaultTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
    _poolingConnFactory.setDefaultReadOnly(Boolean.FALSE);
    // With no validation query, any test-on-borrow, on-return or while-idle checks fall back to
    // the driver's Connection.isValid.
    _poolingConnFactory.setValidationQuery(null);

  }

  /**
   * Each XML setting maps to one pool setting; for example maxTotal 20 with whenExhaustedAction
   * block makes the 21st borrower wait up to maxWait milliseconds, after which
   * NoSuchElementException becomes DBConnectionUnavailableException.
   */
  private static GenericObjectPoolConfig createDBCPParamsFromXMLNode(DbcpConnectionPoolXMLNode dbcpConnectionPoolXMLNode) {
    GenericObjectPoolConfig poolConfig = new GenericObjectPoolConfig();
    poolConfig.setTestWhileIdle(dbcpConnectionPoolXMLNode.isTestWhileIdle());
    poolConfig.setTestOnBorrow(dbcpConnectionPoolXMLNode.isTestOnBorrow());
    poolConfig.setTestOnReturn(dbcpConnectionPoolXMLNode.isTestOnReturn());
    poolConfig.setMinEvictableIdleTimeMillis(dbcpConnectionPoolXMLNode.getMinEvictableIdleTime());
    poolConfig.setMaxIdle(dbcpConnectionPoolXMLNode.getMaxIdle());
    poolConfig.setMaxWaitMillis(dbcpConnectionPoolXMLNode.getMaxWait());

    poolConfig.setMaxTotal(dbcpConnectionPoolXMLNode.getMaxTotal());
    poolConfig.setNumTestsPerEvictionRun(dbcpConnectionPoolXMLNode.getNumTestsPerEvictionRun());
    poolConfig.setTimeBetweenEvictionRunsMillis(dbcpConnectionPoolXMLNode.getTimeBetweenEvictionRuns());

    poolConfig.setBlockWhenExhausted(dbcpConnectionPoolXMLNode.getWhenExhaustedAction().equals(WhenExhaustedAction.block));

    // Enabling JMX registers the pool as an MBean so its counters can be watched externally.
    poolConfig.setJmxEnabled(true);

    return poolConfig;
  }

  @Override
  public void setStatementsToExecuteUponConnectionInitialization(List<ConnectionInitializationStatement> statements) {
    // Only the SET statement text is kept; the new list replaces any earlier one and runs when the
    // factory creates a connection, so connections already pooled keep their old settings.
    Collection<String> initStmts = new ArrayList<String>();

    for (ConnectionInitializationStatement statement : statements) {
      initStmts.add(statement.getSetStmt());
    }

    _poolingConnFactory.setConnectionInitSql(initStmts);
  }

  protected DBException translateConnectException(Throwable e) {
    // The throwable is first reduced with ExceptionUtil.findExceptionCause, and the branches test
    // that result; NoSuchElementException is what GenericObjectPool raises when no connection is
    // free in time.
    e = ExceptionUtil.findExceptionCause(e);
    if (e instanceof NoSuchElementException) {
      return new DBConnectionUnavailableException("Timed out waiting for a database connection.");
    } else if (e instanceof DBException) {
      return (DBException) e;
    } else {
      throw new DBException("Error loading database connection", e);
    }
  }

  protected Connection debugConnection(Connection conn) {
    // The proxy implements only Connection, so code casting the result to a driver-specific class
    // fails while debug logging is on.
    return (Connection) Proxy.newProxyInstance(
            getClass().getClassLoader(),
            new Class[]{Connection.class},
            new ConnectionDebugHandler(conn, _connectionNumber.getAndIncrement()));
  }

  @Override
  public List<ConnectionInitializationStatement> verifyAndTrimConnInitStmts(Connection conn, List<ConnectionInitializationStatement> connInitStmts) {
    // This pool returns the statements unchanged, so every statement given is later set on the
    // factory.
    return connInitStmts;
  }
}
