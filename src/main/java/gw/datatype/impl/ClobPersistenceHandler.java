/*
 * String persistence handler whose values use the CLOB JDBC type; the encryption and
 * whitespace-trimming flags go to the base.
 */
package gw.datatype.impl;

import gw.datatype.GWJdbcType;

public class ClobPersistenceHandler extends StringPersistenceHandlerBase
{
  public ClobPersistenceHandler(Boolean encrypted, Boolean trimWhitespace)
  {
    super(encrypted, trimWhitespace);
  }

  @Override
  public GWJdbcType getJdbcType()
  {
    return GWJdbcType.CLOB;
  }
}
