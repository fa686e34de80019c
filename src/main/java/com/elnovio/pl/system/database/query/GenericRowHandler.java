package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;

import gw.datatype.GWJdbcType;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads each row into an array of values, one per column in select order, each read as the JDBC
 * type given for its column.
 */
public class GenericRowHandler extends ResultSetHandler<Object[]> {
  private final GWJdbcType[] _types;

  public GenericRowHandler(GWJdbcType... types) {
    _types = types;
  }

  @Override
  public void readRow(ResultSet rs) throws SQLException {
    DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
    Object[] row = new Object[_types.length];
    // columns are indexed from 1
    for (int i = 0; i < _types.length; i++) {
      row[i] = dbSupport.getObject(rs, i + 1, _types[i]);
    }
    _results.add(row);
  }
}
