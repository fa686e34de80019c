/*
 * Builds the connection pool that a connection config describes: either a DBCP pool over a JDBC
 * URL or a pool over a JNDI data source. For DBCP, the URL from the XML node passes through
 * password-file substitution, then plugin credential substitution, then the database support's URL
 * change, and the pool parameters are copied from the same node into a map. When database support
 * is present, one probe connection is opened to read the session user name. That name selects the
 * statements the pool runs on new connections, and the probe is then released.
 */
package com.elnovio.pl.system.database.connection;

import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.server.config.database.DbcpConnectionPoolXMLNode;
import com.elnovio.pl.system.server.config.database.JndiConnectionPoolXMLNode;
import com.elnovio.pl.system.server.config.manager.DBAuthSubstitutor;

import gw.pl.exception.GWLifecycleException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ConnectionPoolFactory {

    public static final String JDBC_URL = "jdbcURL";

    private ConnectionPoolFactory() {}

    public static ConnectionPool getConnectionPool() {
        // Uses the configured database XML node as the connection config.
        return getConnectionPool(DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode());
    }

    public static ConnectionPool getConnectionPool(IConnectionConfig cxnConfig) {

        DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();

        ConnectionPool pool;

        if (cxnConfig.isDBCPConnectionPool()) {

            DbcpConnectionPoolXMLNode dbcpConnectionPoolXMLNode = cxnConfig.getDbcpConnectionPool();
            // The assert is checked only when assertions are enabled; otherwise a missing node
            // fails in the next call.
            assert dbcpConnectionPoolXMLNode != null;
            Map<String, Object> dbcpParams = createDBCPParamsFromXMLNode(dbcpConnectionPoolXMLNode);
            String jdbcUrl = dbcpConnectionPoolXMLNode.getJdbcUrl();

            // Each step takes the URL produced by the previous one, so plugin credentials and the
            // database support's change apply on top of any password read from the file.
            jdbcUrl = DBAuthSubstitutor.subPasswordFromFile(dbcpConnectionPoolXMLNode.getPasswordFile(), jdbcUrl);
            jdbcUrl = DBAuthSubstitutor.subCredentialsFromPlugin(cxnConfig.getName(), jdbcUrl);

            if (dbSupport != null) {
                jdbcUrl = dbSupport.changeJdbcUrlParameter(jdbcUrl);
            }

            pool = new DBCPConnectionPool(cxnConfig.getName(), cxnConfig.getDbType(), jdbcUrl, dbcpParams);
        } else {

            JndiConnectionPoolXMLNode jndiConnectionPoolXmlNode = cxnConfig.getJndiConnectionPool();
            assert jndiConnectionPoolXmlNode != null;
            pool = new JNDIDataSourceConnectionPool(jndiConnectionPoolXmlNode.getJndiDatasourceName());
        }

        //make sure the session parameters are set correctly
        if (dbSupport != null) {
            Connection connection = null;
            try {
                // The probe is taken from the new pool before the initialization statements are
                // set, so it has not run them.
                connection = pool.getConnection();

                String userName = connection.getMetaData().getUserName();

                pool.setStatementsToExecuteUponConnectionInitialization(dbSupport.getConnectionInitializationStatements(userName));

            } catch (SQLException e) {
                throw new RuntimeException(new GWLifecycleException("Unable to connect to database. Please check the connection."));
            } finally {
                // Errors while releasing the probe are ignored, so the pool is still returned.
                try {
                    if (connection != null) {
                        // A DBCP probe is marked for death so that closing it discards it instead
                        // of pooling it. The throwable passed is not an SQLException, so
                        // markConnectionForDeath's constraint-violation skip does not apply.
                        if (pool instanceof DBCPConnectionPool) {
                            pool.markConnectionForDeath(connection, "Throw away connection", new RuntimeException("dummy"));
                            connection.close();
                        } else {
                            // A JNDI connection is switched to manual commit before it is closed.
                            connection.setAutoCommit(false);
                            connection.close();
                        }
                    }
                } catch (SQLException ignore) {
                }
            }
        }

        return pool;
    }

    /**
     * Copies the DBCP tuning values, as the node returns them, into the map that
     * DBCPConnectionPool later passes to ObjectPoolConfig when it builds its object pool.
     */
    public static Map<String, Object> createDBCPParamsFromXMLNode(DbcpConnectionPoolXMLNode dbcpConnectionPoolXMLNode) {
        Map<String, Object> dbcpParams = new HashMap<String, Object>();

        dbcpParams.put("maxActive", dbcpConnectionPoolXMLNode.getMaxActive());
        dbcpParams.put("maxIdle", dbcpConnectionPoolXMLNode.getMaxIdle());
        dbcpParams.put("maxWait", dbcpConnectionPoolXMLNode.getMaxWait());
        dbcpParams.put("minEvictableIdleTimeMillis", dbcpConnectionPoolXMLNode.getMinEvictableIdleTime());
        dbcpParams.put("numTestsPerEvictionRun", dbcpConnectionPoolXMLNode.getNumTestsPerEvictionRun());
        dbcpParams.put("testOnBorrow", dbcpConnectionPoolXMLNode.isTestOnBorrow());
        dbcpParams.put("testOnReturn", dbcpConnectionPoolXMLNode.isTestOnReturn());
        dbcpParams.put("testWhileIdle", dbcpConnectionPoolXMLNode.isTestWhileIdle());
        dbcpParams.put("timeBetweenEvictionRunsMillis", dbcpConnectionPoolXMLNode.getTimeBetweenEvictionRuns());
        dbcpParams.put("whenExhaustedAction", dbcpConnectionPoolXMLNode.getWhenExhaustedAction());

        return dbcpParams;
    }

}
