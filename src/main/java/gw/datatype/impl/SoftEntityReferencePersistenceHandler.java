/*
 * Stores a soft entity reference as a BIGINT that is passed through unchanged in both directions.
 * Its size is always 8 per value, whatever the value holds.
 */
package gw.datatype.impl;

import gw.datatype.GWJdbcType;
import gw.entity.IEntityPropertyInfo;

public class SoftEntityReferencePersistenceHandler extends DataTypePersistenceHandlerBase
{
  @Override
  public Object jdbcToBean( IEntityPropertyInfo property, Object jdbcValue )
  {
    return jdbcValue;
  }
  
  @Override
  public Object beanToJdbc( IEntityPropertyInfo property, Object beanValue )
  {
    return beanValue;
  }
  
  @Override
  public GWJdbcType getJdbcType()
  {
    return GWJdbcType.BIGINT;
  }

  @Override
  public int getSize( Object beanValue )
  {
    return SimplePersistenceHandler.SIZE_OF_LONG;
  }
}
