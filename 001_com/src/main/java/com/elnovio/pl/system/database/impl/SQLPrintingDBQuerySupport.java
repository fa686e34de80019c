/*
 * Answers the query layer's database questions with fixed values: no chunking, "?" as every
 * parameter placeholder, and values rendered as SQL literals for printing. Case sensitivity is the
 * only setting chosen by the caller.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.query.impl.DBQuerySupport;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;

import gw.datatype.IDataType;

import java.util.Date;

public class SQLPrintingDBQuerySupport implements DBQuerySupport
{
  private boolean _isDBCaseSensitive;
  protected int _maxNumberOfCaseWhenThenPairs = Integer.MAX_VALUE;

  public SQLPrintingDBQuerySupport(boolean DBCaseSensitive)
  {
    _isDBCaseSensitive = DBCaseSensitive;
  }

  public boolean dbIsCaseSensitive()
  {
    return _isDBCaseSensitive;
  }
  
  public String escapeForLikeClause(final String value, final String escapeChar)
  {
    // Values are returned unchanged and the escape character is ignored.
    return value;
  }

  public int getMaxInListSize()
  {
    return 1000;
  }

  /**
   * Does nothing, which matches doesDBSupportQueryChunking returning false.
   */
  public void wrapQueryWithChunking(final SQLDataHolder info, final int startRow, final int chunkSize)
  {
  }

  public boolean doesDBSupportQueryChunking()
  {
    return false;
  }

  public String getSQLParameterString(final IDataType abstractDataType)
  {
    return "?";
  }

  public String getSQLInlineString(final Object value, final IDataType abstractDataType)
  {
    // null becomes the bare word null, O'Brien becomes 'O''Brien', and a Date is quoted using its
    // toString text.
    if (value == null)
    {
      return "null";
    }
    else if ((value instanceof String) || (value instanceof Date))
    {
      // embedded single quotes are doubled so the literal stays intact
      return "'" + value.toString().replace("'", "''") + "'";
    }
    else
    {
      // Other values, such as numbers and booleans, are written unquoted: 42 becomes 42.
      return value.toString();
    }
  }

  public int getParameterSupportControlValue()
  {
    return 2;
  }

  public boolean forceParameterForLike()
  {
    return false;
  }

  public boolean useParametersForNonSelectDML()
  {
    return true;
  }

  public boolean convertLikeToLessThanGreaterThanSearch()
  {
    return true;
  }

  public boolean addIsNotNullForComparisonOnNullableColumns()
  {
    return false;
  }

  public boolean requiresSelectInJoinTables()
  {
    return false;
  }

  public int getViewEntityDirectQueryThreshold()
  {
    return 3;
  }

  public int getMaxChunkSize()
  {
    return -1;
  }

  public int getMaxNumberOfBindVariables()
  {
    return -1;
  } 

  public boolean prefetchDenormSearchValues()
  {
    return false;
  }
}
