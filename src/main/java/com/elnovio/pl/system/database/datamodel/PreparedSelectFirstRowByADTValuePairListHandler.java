package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.query.ADTValuePair;

import java.util.Arrays;
import java.util.List;

public class PreparedSelectFirstRowByADTValuePairListHandler
    extends PreparedSelectByADTValuePairListHandler
{
  private boolean _needRow = true;

  /**
   * Constructor with the specified SQL expression and parameter row.
   *
   * @param sql SQL expression
   * @param pairList is a list of ADTValuePair objects with values for the parameters
   */
  public PreparedSelectFirstRowByADTValuePairListHandler(String sql, List pairList)
  {
    // The fetch size is 1, since readNextRow stops after one row.
    super(sql, pairList, 1);
  }

  /**
   * Constructor with the specified SQL expression and parameter values.
   */
  public PreparedSelectFirstRowByADTValuePairListHandler(String sql, ADTValuePair... pairs)
  {
    this(sql, Arrays.asList(pairs));
  }

  /**
   * Advance to the next row. Only the first row is needed.
   *
   * @return true for the first call, otherwise, false
   */
  public boolean readNextRow()
  {
    // This returns true only on the first call. The method itself never consults a result set.
    if( _needRow )
    {
      _needRow = false;
      return true;
    }

    return false;
  }
}
