/*
 * Base for prepared-statement handlers that holds the SQL text, which setSql can replace, and
 * binds parameter lists to a PreparedStatement. Parameters are bound at JDBC positions starting
 * from 1. Each value goes through the database's DBSupport together with its JdbcType.
 * convertCCValuesToSQLValues separately turns entity-level values into plain ones.
 */
package com.elnovio.pl.system.database.sqlhandler;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.datatype.JdbcType;
import gw.entity.TypeKey;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract helper class to ensure consistent behavior for the Prepared
 * Statement Handler subclasses.
 */
public abstract class AbstractPreparedStatementHandler implements PreparedStatementHandler {
  protected String _sql;

  /**
   * Construct an AbstractPreparedStatementHandler.
   */
  protected AbstractPreparedStatementHandler(String sql) {
    _sql = sql;
  }

  /**
   * Returns the String representation of the SQL statement.
   */
  @Override
  public final String getSQLString() {
    return _sql;
  }

  public void setSql(String sql) {
    _sql = sql;
  }

  /**
   * Unwraps each ADTValuePair to its value. It then maps a Key to its integer value and a TypeKey
   * to the ID from the type-key resolver, and passes any other value through unchanged. The output
   * keeps the input's order and length.
   */
  public static List convertCCValuesToSQLValues(List values) {
    List retValues = new ArrayList();
    Iterator iterator = values.iterator();
    while (iterator.hasNext()) {
      Object o = iterator.next();
      Object value;
      if (o instanceof ADTValuePair) {
        ADTValuePair adtVP = (ADTValuePair) o;
        value = adtVP.getValue();
      } else {
        value = o;
      }
      if (value instanceof Key) {
        retValues.add(new Integer(((Key) value).getValue()));
      } else if (value instanceof TypeKey) {
        retValues.add(DatabaseDependencies.getDatabase().getTypeKeyIDResolver().getTypeKeyID((TypeKey) value));
      } else {
        retValues.add(value);
      }
    }
    return retValues;
  }

  /**
   * Every element must be an ADTValuePair, or the cast throws ClassCastException. The first pair
   * binds to parameter 1, so three pairs bind to positions 1, 2 and 3.
   */
  protected void setValues(PreparedStatement s, List values)
      throws SQLException {
    int i = 1;
    Iterator iterator = values.iterator();
    while (iterator.hasNext()) {
      ADTValuePair o = (ADTValuePair) iterator.next();
      setValue(s, i, o);
      i++;
    }
  }

  protected void setValue(PreparedStatement s, int i, ADTValuePair holder)
      throws SQLException {
    Object value = holder.getValue();
    JdbcType type = holder.getType();
    setValue(s, i, type, value);
  }

  protected void setValue(PreparedStatement s, int position,
                          JdbcType type, Object value) throws SQLException {
    // The binding is delegated to DBSupport.setObject, which receives the value together with its
    // JdbcType.
    DatabaseDependencies.getDatabase().getDBSupport().setObject(s, position, value, type);
  }

  protected static Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }

  protected static DBSupport getDBSupport() {
    return getDatabase().getDBSupport();
  }
}
