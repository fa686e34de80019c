/*
 * Wraps a Commons DBCP object pool behind the ConnectionPool API and registers it with DBCP's
 * PoolingDriver under the pool's database name, so connections are fetched through a
 * "jdbc:apache:commons:dbcp:" URL. The JDBC URL and parameter map given to the constructor are
 * used when the driver is loaded. The map configures a GenericObjectPool, and a
 * DBCPNonSyncPoolableConnectionFactory built over that pool and a driver-manager connection
 * factory is kept in _poolingConnFactory. Pool counts, clearing and the initialization statements
 * all go through that factory, so they rely on loadDriver having run. Connections can be marked so
 * that they are closed instead of pooled on return.
 */
package com.elnovio.pl.system.database.connection;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.exception.DBConnectionUnavailableException;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;

import gw.pl.util.ArgCheck;
import gw.pl.util.ExceptionUtil;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.dbcp.DelegatingConnection;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolingDriver;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

public class DBCPConnectionPool extends ConnectionPoolImpl {

    /**
     * Assigned in loadDriver; every method that reads the pool or sets initialization statements
     * dereferences it.
     */
    private DBCPNonSyncPoolableConnectionFactory _poolingConnFactory;
    private String _jdbcUrl;
    private final Map<String, Object> _dbcpParams;

    /**
     * Creates a DBCP connection pool for the given JDBC URL and pool parameters.
     */
    public DBCPConnectionPool(String name, DBType type, String jdbcUrl, Map<String, Object> dbcpParams) {
        super(name, type);

        // loadDriver reads both fields, and they are set before initDriver is called.
        _dbcpParams = dbcpParams;
        _jdbcUrl = jdbcUrl;

        initDriver();
    }

    @Override
    public void disconnectFromDatabase() {
        try {
            PLLoggerCategory.SERVER_DATABASE.debug("Clearing DB connection pool");

            // Clear the pool
            _poolingConnFactory.getPool().clear();
        } catch (Exception e) {
            throw new DBException("Unexpected exception disconnecting from database");
        }

        int numActive = getNumActiveConnections();
        // Any borrowed connection left after the clear makes disconnect fail. The message carries
        // a dump of the current threads' stacks, since the threads that borrowed connections are
        // not tracked.
        if (numActive > 0) {
            StringWriter writer = new StringWriter();
            ExceptionUtil.writeAllStackDump(writer, 10);
            throw new DBException("There are still " + numActive + " active connection(s).  Did not track threads using " +
                    "connections, but current threads:\n" + writer.toString());
        }

        PLLoggerCategory.SERVER_DATABASE.debug("Done disconnecting from database");
    }

    @Override
    public void close() {
        try {
            PLLoggerCategory.SERVER_DATABASE.debug("Closing DB connection pool");

            // Close the pool
            _driver.closePool(_dbName);
        } catch (Exception e) {
            throw new DBException("Unexpected exception closing connection pool");
        }
    }

    /**
     * @return the number of active connections
     */
    @Override
    public int getNumActiveConnections() {
        return _poolingConnFactory.getPool().getNumActive();
    }

    /**
     * Return the number of idle connections
     */
    @Override
    public int getNumIdleConnections() {
        return _poolingConnFactory.getPool().getNumIdle();
    }

    /**
     * Mark the given connection such that when it returns to the pool, it
     * will be closed instead of returned.
     */
    @Override
    public void markConnectionForDeath(Connection conn, String reason, Throwable throwable) {
        // A constraint-violation SQLException only logs and returns, so that connection stays
        // pooled.
        if (throwable instanceof SQLException && DatabaseDependencies.getDatabase().getDBSupport().isConstraintViolationSQLException((SQLException) throwable)) {
            PLLoggerCategory.SERVER_DATABASE.info("Not marking connection for death because it is a constraint violation (sql state: " + ((SQLException) throwable).getSQLState() + "): " + reason);
            return;
        }

        if (throwable instanceof SQLException) {
            PLLoggerCategory.SERVER_DATABASE.info("Marking connection for death (sql state " + ((SQLException) throwable).getSQLState() + "): " + reason + "  (Throwable cause:  " + throwable.getMessage() + ")");
        } else {
            PLLoggerCategory.SERVER_DATABASE.info("Marking connection for death (" + throwable.getMessage() + "): " + reason);
        }
        DBCPPoolableConnection dbcpConn;
        try {
            // A connection handed out through PoolingDriver is a delegating wrapper. One
            // getDelegate step, made directly or after unwrap, reaches the pooled connection,
            // which must then unwrap to DBCPPoolableConnection; a failed unwrap is rethrown
            // unchecked.
            if (conn instanceof DelegatingConnection) {
                conn = ((DelegatingConnection) conn).getDelegate();
            } else if (conn.isWrapperFor(DelegatingConnection.class)) {
                conn = conn.unwrap(DelegatingConnection.class).getDelegate();
            }
            dbcpConn = conn.unwrap(DBCPPoolableConnection.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        dbcpConn.markForDeath();
    }

    @Override
    public void setStatementsToExecuteUponConnectionInitialization(List<ConnectionInitializationStatement> statements) {
        ArgCheck.nonNull(statements, "statements");
        _poolingConnFactory.setStatementsToExecuteUponConnectionInitialization(statements);
    }

    @Override
    public boolean isExternallyManaged() {
        return false;
    }

    @Override
    public String getJdbcUrl() {
        return _jdbcUrl;
    }

    @Override
    public String getDatabaseIdentifier() {
        return _dbName;
    }


    @Override
    protected PoolingDriver loadDriver() {
        // The GenericObjectPool is created without an object factory. It is handed to the poolable
        // connection factory built next, which also gets the validation query for the database
        // type.
        ObjectPool objectPool = buildObjectPool(_dbcpParams);

        // Null properties mean the driver manager gets only the URL, so user and password have to
        // be carried inside the URL itself.
        DriverManagerConnectionFactory connectionFactory = new DriverManagerConnectionFactory(_jdbcUrl, null);

        try {
            _poolingConnFactory = new DBCPNonSyncPoolableConnectionFactory(connectionFactory, objectPool,
                    getConnectionValidationQuerySQL());
        } catch (Throwable e) {
            // Setup failures of any kind are reduced to their root cause before being wrapped.
            Throwable e1 = ExceptionUtil.findExceptionCause(e);
            throw new DBException("Error loading DBCP connection pool", e1);
        }

        // Lets getDelegate on the wrappers returned by PoolingDriver expose the underlying
        // connection, which markConnectionForDeath relies on.
        PoolingDriver.setAccessToUnderlyingConnectionAllowed(true);

        PoolingDriver poolingDriver = new PoolingDriver();

        // PoolingDriver keeps registered pools in a static registry, so a fresh instance lists
        // pools registered by earlier ones. A name clash is fatal except under tests, where the
        // earlier pool stays registered and the new object pool is not registered.
        for (String poolName : poolingDriver.getPoolNames()) {
            if (poolName.equals(_dbName)) {
                // should always be unique for our tab
                String message = _dbName + " already registered as a connection pool.";
                if (InitTab.isRunningTests()) {
                    PLLoggerCategory.SERVER_DATABASE.warn(message);
                    return poolingDriver;
                } else {
                    throw new IllegalStateException(message);
                }
            }
        }

        poolingDriver.registerPool(_dbName, objectPool);

        return poolingDriver;
    }

    @Override
    protected String getConnectionUrl() {
        // A database name of "main" gives "jdbc:apache:commons:dbcp:main", which PoolingDriver
        // resolves to the pool registered in loadDriver.
        return "jdbc:apache:commons:dbcp:" + _dbName;
    }

    @Override
    protected DBException translateConnectException(Throwable e) {
        e = ExceptionUtil.findExceptionCause(e);
        // GenericObjectPool throws NoSuchElementException when no connection can be borrowed
        // within its wait limit, and this is reported as an unavailable connection. Other causes
        // that are not a DBException are thrown, wrapped, rather than returned.
        if (e instanceof NoSuchElementException) {
            return new DBConnectionUnavailableException("Timed out waiting for a database connection.");
        } else if (e instanceof DBException) {
            return (DBException) e;
        } else {
            throw new DBException("Error loading database connection", e);
        }
    }

    public String getConnectionValidationQuerySQL() {
        // The queries only need to run, not return rows; the Oracle, SQL Server and H2 forms use
        // WHERE 1 = 0 and return nothing. Because loadDriver calls this, any other database type
        // makes pool creation fail.
        switch (_dbType) {

            case DB2: {
                return "VALUES 1";
            }

            case ORACLE: {
                return "SELECT 1 FROM DUAL WHERE 1 = 0";
            }

            case SQL_SERVER:
            case H2: {
                return "SELECT 1 WHERE 1 = 0";
            }

            default: {
                throw new DBException("Unknown database type, unable to create an appropriate SQL generator.");
            }

        }
    }

    /**
     * Returns the same map instance that was given to the constructor.
     */
    public final Map<String, Object> getProps() {
        return _dbcpParams;
    }

    private ObjectPool buildObjectPool(Map<String, Object> dbcpParams) {
        GenericObjectPool.Config config = new GenericObjectPool.Config();

        // Applies the values from the parameter map, as built by
        // ConnectionPoolFactory.createDBCPParamsFromXMLNode, to the pool config.
        ObjectPoolConfig.configureFromProperties(config, dbcpParams);

        return new GenericObjectPool(null, config);
    }
}
