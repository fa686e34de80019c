package com.elnovio.pl.system.database.connection;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;
import com.elnovio.pl.system.server.config.manager.DBAuthSubstitutor;

import gw.pl.exception.GWLifecycleException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * This class is factory for creating connection pools.
 * <p>
 * If the database configuration uses a DBCP connection pool, a DBCP connection pool is created.
 * Otherwise the ConnectionPool implementation that uses a JNDI data source is used.
 */
public class ConnectionPoolFactory {

  /**
   * This is the factory function for ConnectionPool.  A DBCP based pool is used if the database configuration
   * asks for one, otherwise a pool that gets its connections from a JNDI data source is used.
   * @return the appropriate ConnectionPool
   */
  public static ConnectionPool getConnectionPool() {
    final DatabaseXMLNode databaseXMLNode = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode();

    ConnectionPool newConnectionPool;
    if (databaseXMLNode.isDBCPConnectionPool()) {
      PLLoggerCategory.SERVER_DATABASE.info("Creating DBCP connection pool.");
      String jdbcUrl = getJdbcUrl(databaseXMLNode);
      newConnectionPool = new DBCPConnectionPool(jdbcUrl, databaseXMLNode);

    } else {
      PLLoggerCategory.SERVER_DATABASE.info("Using JNDI data source.");
      String jndiDatasourceName = databaseXMLNode.getJndiConnectionPoolXMLNode().getJndiDatasourceName();
      newConnectionPool = new JNDIDataSourceConnectionPool(jndiDatasourceName);
    }

    // Init statements are installed before the pool is handed out, so callers never see a pool
    // without them.
    connectionIntializationSettings(newConnectionPool);
    return newConnectionPool;
  }

  /**
   * Sets up the connection initialization statements for the pool's database user
   */
  static void connectionIntializationSettings(ConnectionPool connectionPool) {
    try {
      // Try-with-resources closes this connection before the finally block runs, so it is back in
      // the pool when the pool is cleared.
      try (Connection conn = connectionPool.getConnection()) {
        DatabaseMetaData databaseMetaData = conn.getMetaData();
        // The statements are chosen for the user the connection actually logged in as.
        String userName = databaseMetaData.getUserName();

        List<ConnectionInitializationStatement> connInitStmts = DatabaseDependencies.getDatabase().getDBSupport()
                  .getConnectionInitializationStatements(userName);

        // Check connection initialization statements against contents of
        // data dictionary
        connInitStmts = connectionPool.verifyAndTrimConnInitStmts(conn, connInitStmts);
        connectionPool.setStatementsToExecuteUponConnectionInitialization(connInitStmts);
      }
    } catch (SQLException sqle) {
      // Wrapped unchecked so getConnectionPool declares no checked exception.
      throw new RuntimeException(new GWLifecycleException("Unable to connect to database. Please check the connection.", sqle));
    } finally {
      // The DBCP connection borrowed above was created before the init statements were set, and it
      // now sits idle. Clearing the pool discards it, so every later connection runs the
      // statements. This runs on failure too. A JNDI pool is left untouched.
      if (connectionPool instanceof DBCPConnectionPool) {
        connectionPool.disconnectFromDatabase();
      }
    }
  }

  /**
   * Handles loading the password from a password file and substituting in credentials
   * from an external credentials plugin.
   *
   * @param databaseXMLNode the database configuration XMLNode
   * @return connection string with the password and credentials substituted
   */
  private static String getJdbcUrl(DatabaseXMLNode databaseXMLNode) {
    String jdbcUrl =
        databaseXMLNode.getDbcpConnectionPoolXMLNode().getJdbcUrl();

    String passwordFile = databaseXMLNode.getDbcpConnectionPoolXMLNode().getPasswordFile();
    // The steps run in this order, each on the URL returned by the previous one: password file
    // first, then plugin credentials, then the database-specific parameter change.
    jdbcUrl = DBAuthSubstitutor.subPasswordFromFile(passwordFile, jdbcUrl);

    jdbcUrl = DBAuthSubstitutor.subCredentialsFromPlugin(databaseXMLNode.getDbName(), jdbcUrl);

    return DatabaseDependencies.getDatabase().getDBSupport().changeJdbcUrlParameter(jdbcUrl);
  }

}
