/*
 * Turns the current row of a ResultSet into an Object array with one entry per configured JDBC
 * type, reading each column through the registered database's DB support.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.exception.DBException;

import gw.datatype.GWJdbcType;

import java.sql.ResultSet;
import java.sql.SQLException;

public class GenericResultSetProcessor implements AsynchronousDBReader.ResultSetProcessor
{
  private final GWJdbcType[] _types;

  public GenericResultSetProcessor(GWJdbcType... types)
  {
    _types = types;
  }

  public Object processResultSet(ResultSet resultSet)
  {
    Object[] ret = new Object[_types.length];
    for (int i = 0; i < _types.length; i++) {
      try {
        // JDBC columns are numbered from 1, so array slot i is read from column i + 1; any
        // SQLException is rethrown as an unchecked DBException.
        ret[i] = DatabaseDependencies.getDatabase().getDBSupport().getObject(resultSet, i + 1, _types[i]);
      }
      catch (SQLException e) {
        throw new DBException(e);
      }
    }
    return ret;
  }
}
