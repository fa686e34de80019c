/*
 * Prepared SELECT handler whose parameters are a fixed list of ADT value pairs. prepare creates
 * the statement through the base class, binds the pairs with setValues, and returns the open
 * statement to the caller. It closes the statement itself only when binding or preparation fails.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedSelectStatementHandler;
import com.elnovio.pl.system.exception.DBException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Prepared SELECT whose parameters are bound from a list of ADT value pairs.
 */
public class PreparedSelectByADTValuePairListHandler extends AbstractPreparedSelectStatementHandler {
  private List<ADTValuePair> _pairList;

  public PreparedSelectByADTValuePairListHandler(String sql, ADTValuePair... pairList) {
    // Arrays.asList gives a fixed-size list view backed by the varargs array.
    this(sql, Arrays.asList(pairList));
  }

  public PreparedSelectByADTValuePairListHandler(String sql, List<ADTValuePair> pairList) {
    // Uses a default fetch size of 20.
    this(sql, pairList, 20);
  }

  public PreparedSelectByADTValuePairListHandler(String sql, List<ADTValuePair> pairList, int fetchSize) {
    super(sql, fetchSize);
    _pairList = pairList;
  }

  public PreparedStatement prepare(Connection connection) {
    PreparedStatement ps = null;
    try {
      ps = prepareStatement(connection);
      setValues(ps, _pairList);
      return ps;
    } catch (SQLException e) {
      // Errors while closing are ignored, so the original SQLException becomes the cause of the
      // DBException.
      if (ps != null)
        try { ps.close(); } catch (Throwable e1) {}
      throw (new DBException("Error preparing statement " + getSqlStatementText(), e));
    }
  }

  @NotNull
  public List<?> getSqlParameterValues() {
    // Returns the same list that prepare binds.
    return _pairList;
  }

}
