package com.elnovio.pl.system.database.connection;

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
import org.jetbrains.annotations.NotNull;

/**
 * Connection pool for the Apache Commons DBCP implementation.
 */
public class DBCPConnectionPool implements ConnectionPool {
  
  public static final String SKIPPING_INVALIDATING_THE_CONNECTION = "Skipping invalidating the connection while in debug mode";
  /**
   * Numbers each debug-proxied connection. getAndIncrement gives every proxy a distinct number.
   */
  protected AtomicInteger _connectionNumber = new AtomicInteger(0);
  
  private PoolableConnectionFactory _poolingConnFactory;
  protected PoolingDriver _poolingDriver;
  private final String _dbName;
  private GenericObjectPool<PoolableConnection> _genericObjectPool;

  public DBCPConnectionPool(String jdbcUrl, DatabaseXMLNode databaseXMLNode) {
    // the database name is used as the pool name registered with the PoolingDriver,
    // whose pool registry is static
    _dbName = databaseXMLNode.getDbName();
    // The driver is loaded before the pool is built. An unrecognised database type or a missing
    // driver class fails here with DBException.
    DriverSupport.initDrivers(databaseXMLNode.getDbType());
    GenericObjectPoolConfig poolConfig = createDBCPParamsFromXMLNode(databaseXMLNode.getDbcpConnectionPoolXMLNode()); // connection pool params
    createPoolingDriver(poolConfig, jdbcUrl);
  }

  @Override
  public Connection getConnection() {
    Connection conn = null;
    try {
      // This URL prefix routes the call to the pool that createPoolingDriver registered under
      // _dbName.
      final String jdbcUrl = "jdbc:apache:commons:dbcp:" + _dbName;
      conn = _poolingDriver.connect(jdbcUrl, null);

      // If in debug mode, this will return a special connection handler for the server to log the
      // connection operations
      if (PLLoggerCategory.SERVER_DATABASE.isDebugEnabled()) {
        conn = debugConnection(conn);
      }

      return conn;
    } catch (Throwable e) {
      if (conn != null) {
        try {
          conn.close();
        } catch (SQLException ignored) {
          // attempt a best-effort close before rethrowing exception
        }
      }
      if (e instanceof DBException) {
        throw (DBException) e;
      }
      throw translateConnectException(e);
    }
  }

  @Override
  public void invalidateConnection(@NotNull Connection connection, @NotNull String reason, @NotNull Throwable throwable) {
    if (Proxy.isProxyClass(connection.getClass())) {
      // if we're in Debug mode, jdbc calls are proxied. the PoolingDriver's invalidation of the connection fails in
      // such scenarios, so we avoid it.
      PLLoggerCategory.SERVER_DATABASE.info(SKIPPING_INVALIDATING_THE_CONNECTION);
    } else {
      try {
        _poolingDriver.invalidateConnection(connection);
      } catch (SQLException sqlException) {
        // Wrapped unchecked because the interface method declares no checked exceptions.
        throw new RuntimeException(sqlException);
      }
    }
  }

  @Override
  public void disconnectFromDatabase() {
    try {
      PLLoggerCategory.SERVER_DATABASE.debug("Clearing DB connection pool");
      // Destroys only idle connections. Borrowed connections stay open, and the pool remains
      // usable afterwards.
      _genericObjectPool.clear();
    } catch (Exception e) {
      throw new DBException("Unexpected exception disconnecting from database", e);
    }

    PLLoggerCategory.SERVER_DATABASE.debug("Done disconnecting from database");
  }

  @Override
  public void close() {
    PLLoggerCategory.SERVER_DATABASE.debug("Closing DB connection pool");
    // calls all corresponding destroy() methods on all connections in the idle pool
    // this essentially closes all the connections.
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
    // The two counts are read separately, so the sum is a snapshot that concurrent borrows and
    // returns can shift.
    return _genericObjectPool.getNumActive() + _genericObjectPool.getNumIdle();
  }

  /**
   * This pool is managed by GW, not by an app server or other container.
   */
  @Override
  public boolean isExternallyManaged() {
    return false;
  }

  @Override
  public String getDatabaseIdentifier() {
    return _dbName;
  }

  private void createPoolingDriver(GenericObjectPoolConfig poolConfig, String jdbcUrl) {
    // create the factory for the pool
    ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(jdbcUrl, null);
    _poolingConnFactory = new PoolableConnectionFactory(connectionFactory, null);
    _genericObjectPool = new GenericObjectPool<>(_poolingConnFactory, poolConfig);
    // The factory needs this back-reference to create pooled connections that return themselves to
    // this pool.
    _poolingConnFactory.setPool(_genericObjectPool);
    setPoolingConnFactoryDefaults();
    // DBCP's PoolingDriver keeps its pools in a static registry, so registering a second pool under the
    // same name would replace the first one.
    final PoolingDriver poolingDriver = new PoolingDriver();
    // check to see if the pool is already registered...
    for (String poolName : poolingDriver.getPoolNames()) {
      if (poolName.equals(_dbName)) {
        final String message = _dbName + " already registered as a connection pool.";
        // Outside tests a duplicate name fails startup. In tests it only warns, and the
        // registerPool call below then replaces the existing pool.
        if (!InitTab.isRunningTests()) {
          throw new IllegalStateException(message);
        } else {
          // when running tests, only warn
          PLLoggerCategory.SERVER_DATABASE.warn(message);
          _poolingDriver = poolingDriver;
        }
      }
    }
    // register the name and the pool
    poolingDriver.registerPool(_dbName, _genericObjectPool);
    _poolingDriver = poolingDriver;
  }

  /**
   * Sets the defaults for connections created by the pooling factory.
   */
  private void setPoolingConnFactoryDefaults() {
    // Caching auto-commit and read-only state avoids round-trips. Connections default to manual
    // commit, and auto-commit is not switched back on when a connection is returned.
    _poolingConnFactory.setCacheState(true);
    _poolingConnFactory.setEnableAutoCommitOnReturn(false);
    _poolingConnFactory.setDefaultAutoCommit(Boolean.FALSE);
    _poolingConnFactory.setDefaultTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
    _poolingConnFactory.setDefaultReadOnly(Boolean.FALSE);
    // With no validation query, DBCP validates connections with Connection.isValid when testing on
    // borrow, return or idle.
    _poolingConnFactory.setValidationQuery(null);
  }

  private static GenericObjectPoolConfig createDBCPParamsFromXMLNode(final DbcpConnectionPoolXMLNode dbcpConnectionPoolXMLNode) {
    GenericObjectPoolConfig poolconfig = new GenericObjectPoolConfig();
    poolconfig.setTestWhileIdle(dbcpConnectionPoolXMLNode.isTestWhileIdle());
    poolconfig.setTestOnBorrow(dbcpConnectionPoolXMLNode.isTestOnBorrow());
    poolconfig.setTestOnReturn(dbcpConnectionPoolXMLNode.isTestOnReturn());
    poolconfig.setMinEvictableIdleTimeMillis(dbcpConnectionPoolXMLNode.getMinEvictableIdleTime());
    poolconfig.setMaxIdle(dbcpConnectionPoolXMLNode.getMaxIdle());
    poolconfig.setMaxWaitMillis(dbcpConnectionPoolXMLNode.getMaxWait());
    poolconfig.setMaxTotal(dbcpConnectionPoolXMLNode.getMaxTotal());
    poolconfig.setNumTestsPerEvictionRun(dbcpConnectionPoolXMLNode.getNumTestsPerEvictionRun());
    poolconfig.setTimeBetweenEvictionRunsMillis(dbcpConnectionPoolXMLNode.getTimeBetweenEvictionRuns());
    // Any action other than block makes an exhausted pool fail at once. Blocking waits up to
    // maxWait, and a timeout then surfaces as NoSuchElementException.
    poolconfig.setBlockWhenExhausted(dbcpConnectionPoolXMLNode.getWhenExhaustedAction().equals(WhenExhaustedAction.block));
    // Registers the pool with JMX so its counts can be monitored.
    poolconfig.setJmxEnabled(true);
    return poolconfig;
  }

  @Override
  public void setStatementsToExecuteUponConnectionInitialization(final List<ConnectionInitializationStatement> statements) {
    // Only the SQL text of each statement is kept, in list order.
    final Collection<String> initStmts = new ArrayList<String>();
    for (final ConnectionInitializationStatement statement : statements) {
      initStmts.add(statement.getSetStmt());
    }
    _poolingConnFactory.setConnectionInitSql(initStmts);
  }

  protected DBException translateConnectException(Throwable e) {
    e = ExceptionUtil.findExceptionCause(e);
    // An exhausted pool that times out raises NoSuchElementException, which is reported as an
    // unavailable connection.
    if (e instanceof NoSuchElementException) {
      return new DBConnectionUnavailableException("Timed out waiting for a database connection.");
    } else  if (e instanceof DBException) {
      return (DBException) e;
    } else {
      // This throws instead of returning. Either way the caller gets a DBException carrying the
      // root cause.
      throw new DBException("Error loading database connection", e);
    }
  }

  protected Connection debugConnection(Connection conn) {
    // The proxy implements only Connection, so driver-specific casts fail on it, and
    // invalidateConnection skips it.
    return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] {Connection.class}, new ConnectionDebugHandler(conn, _connectionNumber.getAndIncrement()));
  }

  @Override
  public List<ConnectionInitializationStatement> verifyAndTrimConnInitStmts(final Connection conn,
        final List<ConnectionInitializationStatement> connInitStmts) {
    // Nothing is verified or trimmed here, and the list is returned as given.
    return connInitStmts;
  }

}
