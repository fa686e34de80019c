package com.elnovio.pl.system.database.connection;

import java.sql.Connection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Connection pool interface.
 */
public interface ConnectionPool {
  Connection getConnection();
  void disconnectFromDatabase();
  void close();
  int getNumActiveConnections();
  int getNumIdleConnections();
  /** @return size is num active + num idle */
  int getSize();
  void invalidateConnection(@NotNull Connection connection, @NotNull String reason, @NotNull Throwable throwable);
  /**
   * In the DBCP pool these statements apply only to connections created after the call.
   */
  void setStatementsToExecuteUponConnectionInitialization(List<ConnectionInitializationStatement> statements);
  /**
   * Returns the statements to keep. The DBCP pool returns the list unchanged.
   */
  List<ConnectionInitializationStatement> verifyAndTrimConnInitStmts(Connection conn, List<ConnectionInitializationStatement> statementStream);
  /**
   * @return <code>false</code> if the connection pool is managed by GW (the standard case) or
   * <code>true</code> if the pool is managed by an outside product such as WLS
   * */
  boolean isExternallyManaged();
  String getDatabaseIdentifier();
}
