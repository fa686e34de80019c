package com.elnovio.pl.system.database.sql;

import gw.datatype.IDataType;

/**
 * SQLInlineStringValue represents "'value'" <br>
 * In case of LIKE clause, this is not a column reference but value only.
 * See also {@link LikeClauseStringValue}.
 */
public interface SQLInlineStringValue extends ValueExpression
{
  /**
   * Typed as Object; getDataType describes the value because it is written into the SQL text.
   */
  public Object getValue();
  public IDataType getDataType();
}
