package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.database.ResultSetHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the first column of each row as a String.
 */
public class SimpleStringHandler extends ResultSetHandler<String> {

  @Override
  public void readRow(ResultSet rs) throws SQLException {
    _results.add(rs.getString(1));
  }
}
