package com.elnovio.pl.system.database.sql;

import gw.datatype.IDataType;

/**
 * ParameterizedLikeClauseValue represents "LIKE :parameter"  <br>
 */
public interface ParameterizedLikeClauseValue extends LikeClauseValue
{
  /**
   * The data type of the bound parameter, needed because the value is not inlined in the SQL.
   */
  public IDataType getDataType();
}
