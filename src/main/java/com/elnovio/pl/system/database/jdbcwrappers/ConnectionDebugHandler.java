package com.elnovio.pl.system.database.jdbcwrappers;

import java.sql.Connection;

/*
 * Used for debugging - the invocation handler of a java.sql.Connection proxy: calls go to a
 * ConnectionWrapper around the real connection, which logs all actions performed against it.
 */
public class ConnectionDebugHandler
    extends JdbcDebugProxy
{
  public ConnectionDebugHandler(Connection baseConnection, int connectionNumber)
  {
    super(new ConnectionWrapper(baseConnection, connectionNumber));
  }
}
