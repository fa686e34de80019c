package com.elnovio.pl.system.database.sqlhandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A prepared-statement handler for queries that yield a ResultSet, with a limit on execution
 * retries.
 */
public interface PreparedSelectStatementHandler extends PreparedStatementHandler, SelectHandler
{
  ResultSet executeQuery( PreparedStatement ps ) throws SQLException;

  int getMaximumNumberOfRetries();
}
