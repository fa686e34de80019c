/*
 * Holds the SQL text of a prepared statement and binds parameter values to it through the current
 * database's DBSupport. setValues walks the value pairs in list order and passes each type and
 * value to setValue, which subclasses can override. The database is looked up on each call rather
 * than stored in the handler.
 */
package com.elnovio.pl.system.database.sqlhandler;

import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.datatype.GWJdbcType;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractPreparedStatementHandler implements PreparedStatementHandler
{
  @NotNull
  private String _sqlStatementText;

  public AbstractPreparedStatementHandler()
  {
    // Empty rather than null, keeping the @NotNull contract until setSqlStatementText supplies the
    // real SQL.
    _sqlStatementText = "";
  }

  protected AbstractPreparedStatementHandler(@NotNull String sqlStatementText)
  {
    _sqlStatementText = sqlStatementText;
  }

  public final void setSqlStatementText(@NotNull String sqlStatementText)
  {
    _sqlStatementText = sqlStatementText;
  }

  @Override
  @NotNull
  public final String getSqlStatementText()
  {
    return _sqlStatementText;
  }

  protected void setValues( PreparedStatement s, List<ADTValuePair> adtValuePairs ) throws SQLException
  {
    for( int i = 0; i < adtValuePairs.size(); i++ )
    {
      ADTValuePair adtValuePair = adtValuePairs.get( i );
      // JDBC parameter positions are 1-based, so the pair at list index 0 binds to placeholder 1,
      // index 1 to placeholder 2.
      setValue( s, i + 1, adtValuePair.getGWJdbcType(), adtValuePair.getGWJdbcValue() );
    }
  }

  protected void setValue( PreparedStatement s, int position, GWJdbcType type, Object value ) throws SQLException
  {
    getDBSupport().setObject( s, position, value, type );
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
