package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.database.ResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the first column of each row as a Long.
 */
public class SimpleLongHandler extends ResultSetHandler<Long> {

  @Override
  public void readRow(ResultSet rs) throws SQLException {
    long value = rs.getLong(1);
    // SQL NULL is kept as null rather than read as 0.
    _results.add(rs.wasNull() ? null : value);
  }
}
