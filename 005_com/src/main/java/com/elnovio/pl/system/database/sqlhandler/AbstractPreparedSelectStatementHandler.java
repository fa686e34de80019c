/*
 * Base for prepared SELECT handlers: it caps the requested fetch size at the database's supported
 * maximum and prepares read-only statements whose result set type subclasses may override. It also
 * appends applicable DML hints to SQL being built.
 */
package com.elnovio.pl.system.database.sqlhandler;

import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.query.impl.DMLHintBase;
import com.elnovio.pl.system.exception.DBException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public abstract class AbstractPreparedSelectStatementHandler extends AbstractPreparedStatementHandler implements PreparedSelectStatementHandler
{
  private int _fetchSize;

  public AbstractPreparedSelectStatementHandler( String sql, int fetchSize )
  {
    super( sql );
    int maxFetchSize = DBSupport.getMaxSupportedFetchSize();
    // The fetch size is clamped to the supported maximum: a request of 5000 with a maximum of 1000
    // stores 1000, while 200 stays 200.
    _fetchSize = fetchSize <= maxFetchSize ? fetchSize : maxFetchSize;
  }

  public ResultSet executeQuery(PreparedStatement s) throws SQLException
  {
    return s.executeQuery();
  }

  public boolean readNextRow()
  {
    return true;
  }

  public int getFetchSize()
  {
    return _fetchSize;
  }

  public int getRetryCount()
  {
    return 2;
  }

  public PreparedStatement prepareStatement(Connection connection)
  {
    try
    {
      // Uses the current _sql, so a setSql call only matters if it comes before this. Failures are
      // rethrown as unchecked DBException carrying the SQL text.
      return connection.prepareStatement( _sql, getResultSetType(), ResultSet.CONCUR_READ_ONLY );
    }
    catch( SQLException e )
    {
      throw new DBException( "Error preparing statement " + _sql, e );
    }
  }

  /**
   * Forward-only by default. An override here changes the type that prepareStatement requests.
   */
  protected int getResultSetType()
  {
    return ResultSet.TYPE_FORWARD_ONLY;
  }

  protected void addDMLHints( StringBuilder sqlBuilder, List<DMLHintBase> dmlHints )
  {
    for (  DMLHintBase dmlHint : dmlHints)
    {
      // Each applicable hint is preceded by its own separator, in list order. Inapplicable hints
      // add nothing.
      if( dmlHint.isApplicable() )
      {
        sqlBuilder.append( dmlHint.getSeparator() );
        dmlHint.appendHintAfterQuery( sqlBuilder );
      }
    }
  }
}
