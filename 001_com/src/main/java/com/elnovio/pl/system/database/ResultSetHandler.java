/*
 * Collects row results in a list that subclasses fill from readRow; getObject reads a column
 * through the registered database's DB support, mapping the requested Java class to a JdbcType.
 */
package com.elnovio.pl.system.database;

import gw.datatype.JdbcType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class ResultSetHandler
      <T> {
  protected ArrayList<T> _results =
        new ArrayList<T>();

  protected ResultSetHandler() {
  }

  abstract public void readRow( ResultSet rs )
        throws SQLException;

  public List<T> getResults() {
    return _results;
  }

  /**
   * Replaces the list instead of clearing it, so a list returned earlier by getResults keeps its
   * contents.
   */
  public void resetResults() {
    _results = new ArrayList<T>();
  }

  public Object getObject( final ResultSet rs, final int index, Class<?> targetJavaType )
        throws SQLException {

    return DatabaseDependencies.getDatabase().getDBSupport().getObject( rs, index, JdbcType.valueOf( targetJavaType ) );

  }
}
