/*
 * Holds the SQL text shared by prepared-statement handlers and binds parameter values through the
 * database's DBSupport. A static helper turns wrapped or key-typed values into plain SQL values.
 */
package com.elnovio.pl.system.database.sqlhandler;

import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.datatype.GWJdbcType;
import gw.entity.TypeKey;
import gw.pl.persistence.core.Key;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPreparedStatementHandler implements PreparedStatementHandler
{
  protected String _sql;

  protected AbstractPreparedStatementHandler(String sql)
  {
    _sql = sql;
  }

  public final String getSQLString()
  {
    return _sql;
  }
  public void setSql( String sql )
  {
    _sql = sql;
  }

  /**
   * Unwraps each ADTValuePair to its value, then maps a Key to its long value and a TypeKey to the
   * ID from the database's type-key resolver. Other values, null included, pass through unchanged,
   * and the result keeps the input's order and size.
   */
  public static List convertCCValuesToSQLValues( List values )
  {
    List<Object> retValues = new ArrayList<Object>();
    
    for ( Object o : values )
    {
      Object value;
      if ( o instanceof ADTValuePair )
      {
        ADTValuePair adtVP = (ADTValuePair) o;
        value = adtVP.getValue();
      }
      else
      {
        value = o;
      }

      if ( value instanceof Key )
      {
        retValues.add( Long.valueOf( ((Key) value).getValue() ) );
      }
      else if ( value instanceof TypeKey )
      {
        retValues.add( DatabaseDependencies.getDatabase().getTypeKeyIDResolver().getTypeKeyID( (TypeKey) value ) );
      }
      else
      {
        retValues.add( value );
      }
    }
    return retValues;
  }
  
  protected void setValues( PreparedStatement s, List<ADTValuePair> adtValuePairs ) throws SQLException
  {
    // JDBC parameter indexes start at 1, so the pair at list index 0 binds to position 1, index 1
    // to position 2, and so on.
    for ( int i = 0; i < adtValuePairs.size(); i++ )
    {
      ADTValuePair adtValuePair = adtValuePairs.get( i );
      setValue( s, i + 1, adtValuePair.getType(), adtValuePair.getValue() );
    }
  }

  protected void setValue( PreparedStatement s, int position, GWJdbcType type, Object value ) throws SQLException
  {
    // Passes the declared GWJdbcType along with the value so that DBSupport decides how it is
    // bound.
    DatabaseDependencies.getDatabase().getDBSupport().setObject( s, position, value, type );
  }

  protected static Database getDatabase()
  {
    return DatabaseDependencies.getDatabase();
  }

  protected static DBSupport getDBSupport()
  {
    return getDatabase().getDBSupport();
  }

}
