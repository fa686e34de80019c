package com.elnovio.pl.system.database.connection;

import java.sql.Connection;
import java.util.List;

/**
 * Provides access to a pool of Connections.
 * The various implementations may handle the pooling themselves or rely on JNDI.
 */
public interface ConnectionPool {

  /**
   * Returns a connection from the pool
   * @return connection from pool for client use
   */
  Connection getConnection();

  /**
   * Disconnect from the database. Free up all resources.
   */
  void disconnectFromDatabase();

  /**
   * Shuts the pool down. The DBCP implementation closes the underlying pool, whereas
   * disconnectFromDatabase only discards idle connections.
   */
  void close();

  /**
   * Return the # of active connections
   */
  int getNumActiveConnections();

  /**
   * Return the # of idle connections
   */
  int getNumIdleConnections();

  /**
   * Total connections held by the pool. The DBCP implementation reports active plus idle.
   */
  int getSize();

  /**
   * Marks the given connection for death if possible.
   * @param conn the connection to attempt to invalidate
   * @param reason a string describing the reason for invalidating this connection
   * @param throwable the throwable that caused this invalidation, which can be null
   */
  void markConnectionForDeath(Connection conn, String reason, Throwable throwable);

  void setStatementsToExecuteUponConnectionInitialization(List<ConnectionInitializationStatement> connInitStmts);

  boolean isExternallyManaged();

  String getDatabaseIdentifier();

  /**
   * Called with an open connection. The returned list, not the input list, is what gets installed,
   * and the DBCP implementation returns it unchanged.
   */
  List<ConnectionInitializationStatement> verifyAndTrimConnInitStmts(Connection connection, List<ConnectionInitializationStatement> connInitStmts);
}
