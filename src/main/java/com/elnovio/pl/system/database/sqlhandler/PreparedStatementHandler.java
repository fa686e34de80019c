/*
 * Extends a SQL handler so it can prepare its statement on a given connection and report its
 * parameter values, never null.
 */
package com.elnovio.pl.system.database.sqlhandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PreparedStatementHandler extends SQLHandler
{
  PreparedStatement prepare( Connection connection );

  @NotNull
  List<?> getSqlParameterValues();
}
