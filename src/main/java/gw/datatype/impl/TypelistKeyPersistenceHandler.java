/*
 * Treats a typelist key as an INTEGER primary key whose size is always reported as 8, replacing
 * the per-type sizing of its parent.
 */
package gw.datatype.impl;

import gw.datatype.GWJdbcType;
import gw.datatype.handler.IPrimaryKeyPersistenceHandler;

public class TypelistKeyPersistenceHandler extends SimplePersistenceHandler implements IPrimaryKeyPersistenceHandler
{
  public static final int SIZE_OF = 8;

  public TypelistKeyPersistenceHandler()
  {
    super( GWJdbcType.INTEGER );
  }

  @Override
  public int getSize( Object beanValue )
  {
    return SIZE_OF;
  }
}
