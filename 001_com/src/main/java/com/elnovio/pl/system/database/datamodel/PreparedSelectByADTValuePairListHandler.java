package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.SQLDebugWrapper;
import com.elnovio.pl.system.database.SimpleParameterDebugWrapper;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedSelectStatementHandler;
import com.elnovio.pl.system.exception.DBException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Binds the pair list's values as the statement's parameters.
 */
public class PreparedSelectByADTValuePairListHandler
    extends AbstractPreparedSelectStatementHandler
{
  private List _pairList;

  /**
   * Constructor with the specified SQL expression, parameter row and
   * fetch size.
   *
   * @param sql SQL expression
   * @param pairList is a list of ADTValuePair objects with values for the parameters
   * @param fetchSize the fetch size
   */
  public PreparedSelectByADTValuePairListHandler(String sql, List pairList, int fetchSize)
  {
    super(sql, fetchSize);
    _pairList = pairList;
  }

  /**
   * Prepares the SQL expression.
   *
   * @return PreparedStatement
   * @throws DBException if an exception occurs
   */
  public PreparedStatement prepare(Connection connection)
  {
    PreparedStatement ps = null;

    // Prepare the statement and bind the pair values to it

    try
    {
      // If binding fails, the partly prepared statement is closed before the DBException is
      // thrown. Errors from close are dropped so the original SQLException remains the cause.
      ps = prepareStatement(connection);
      setValues(ps, _pairList);

      return ps;
    }
    catch(SQLException e)
    {
      // ps is still null when prepareStatement itself threw.
      if (ps != null)
      {
        try
        {
          ps.close();
        }
        catch(Throwable t)
        {
          // ignore
        }
      }

      throw new DBException("Error preparing statement " + _sql, e);
    }
  }

  public List getValuesForDebugging()
  {
    // The debug values come from the same pair list that prepare binds.
    return convertCCValuesToSQLValues(_pairList);
  }

  public SQLDebugWrapper getSQLDebugWrapper()
  {
    return new SQLDebugWrapper(_sql, new SimpleParameterDebugWrapper(getValuesForDebugging()));
  }
}
