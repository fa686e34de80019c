/*
 * Turns a SQL string and an ordered list of typed values into a JDBC prepared statement for an
 * update, binding each value by position. The constructor logs the SQL and values when asked, and
 * the same read-only list is handed back for parameter reporting.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedStatementHandler;
import com.elnovio.pl.system.exception.DBException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DefaultPreparedUpdateStatementHandler extends AbstractPreparedStatementHandler
  implements PreparedStatementHandler {
  private final List<ADTValuePair> _values;

  public DefaultPreparedUpdateStatementHandler(String sql, List<ADTValuePair> values, boolean isLogSQL) {
    super(sql);
    _values = Collections.unmodifiableList(values);
    QueryDebugUtil.logSQL(isLogSQL, sql, values);
  }


  @Override
  public final PreparedStatement prepare(Connection conn) {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement(getSqlStatementText());
      // JDBC parameter indices start at 1. Three pairs therefore bind to placeholders 1, 2 and 3,
      // in list order, so the list order must match the order of the placeholders in the SQL.
      int paramIndex = 1;
      for (ADTValuePair adtValuePair : _values) {
        setValue(stmt, paramIndex, adtValuePair.getGWJdbcType(), adtValuePair.getGWJdbcValue());
        paramIndex++;
      }
      return stmt;
    } catch (SQLException sqle) {
      // The statement is closed before rethrowing, so a failed bind does not leave it open, and
      // the caller gets no statement.
      if (stmt != null) {
        try {
          stmt.close(); // don't need to keep it if there was an error.
        } catch (Throwable throwable) {
          // nothing can be done here
        }
      }
      // Only SQLException is wrapped, with the SQL text added for context.
      throw new DBException("Error preparing statement " + getSqlStatementText(), sqle);
    }
  }

  @Override
  @NotNull
  public List<?> getSqlParameterValues() {
    return _values;
  }

}
