package com.elnovio.pl.system.database.sql;

import gw.datatype.IDataType;

/**
 * SQLLiteralValue represents anything quotable like 'value'
 */
public interface SQLLiteralValue extends LiteralValue
{
  /**
   * A quotable literal whose data type travels with the raw Object value.
   */
  public IDataType getDataType();
  public Object getValue();
}
