/*
 * Base for handlers that run a read-only SELECT through a JDBC PreparedStatement. The constructor
 * stores the SQL and caps the requested fetch size at the database's supported maximum.
 * prepareStatement builds a read-only statement of the type given by getResultSetType, which
 * subclasses may override, and executeQuery runs it. addDMLHints lets subclasses append applicable
 * hints to SQL they build.
 */
package com.elnovio.pl.system.database.sqlhandler;

import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.query.impl.QueryHintUtil;
import com.elnovio.pl.system.exception.DBException;

import gw.api.database.QueryHint;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

public abstract class AbstractPreparedSelectStatementHandler extends AbstractPreparedStatementHandler implements PreparedSelectStatementHandler
{
  private int _fetchSize;

  public AbstractPreparedSelectStatementHandler(String sql, int fetchSize)
  {
    super(sql);

    int maxFetchSize = DBSupport.getMaxSupportedFetchSize();
    // Clamps to the supported maximum: with a maximum of 1000, a request of 5000 becomes 1000
    // while 200 stays 200; any value at or below the maximum, including zero or negative, passes
    // through unchanged.
    _fetchSize = fetchSize <= maxFetchSize ? fetchSize : maxFetchSize;
  }

  @Override
  public ResultSet executeQuery( PreparedStatement ps ) throws SQLException
  {
    return ps.executeQuery();
  }

  @Override
  public boolean readNextRow()
  {
    return true;
  }

  @Override
  public int getFetchSize()
  {
    return _fetchSize;
  }

  @Override
  public int getMaximumNumberOfRetries()
  {
    return 1;
  }

  public PreparedStatement prepareStatement( Connection connection )
  {
    try
    {
      return connection.prepareStatement( getSqlStatementText(), getResultSetType(),
        ResultSet.CONCUR_READ_ONLY );
    }
    catch( SQLException e )
    {
      // Wraps the checked SQLException in DBException carrying the SQL text, so callers need not
      // declare SQLException.
      throw new DBException( "Error preparing statement " + getSqlStatementText(), e );
    }
  }

  protected int getResultSetType()
  {
    return ResultSet.TYPE_FORWARD_ONLY;
  }

  protected void addDMLHints( StringBuilder sqlBuilder, List<QueryHint> dmlHints )
  {
    // Hints that report themselves not applicable are dropped; if none remain, the builder is left
    // untouched.
    List<QueryHint> applicableHints = dmlHints.stream()
            .filter( QueryHint::isApplicable )
            .collect( Collectors.toList() );
    if( !applicableHints.isEmpty() )
    {
      QueryHintUtil.appendHints( applicableHints, QueryHintUtil.AFTER_QUERY_HINT_OPERATOR, sqlBuilder );
    }
  }
}
