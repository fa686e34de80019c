/*
 * Stores a Blob in a VARBINARY column. Writing passes the blob's byte array to JDBC, reading wraps
 * the returned bytes in a new Blob, and the size is the blob's length.
 */
package gw.datatype.impl;

import gw.datatype.GWJdbcType;
import gw.entity.IEntityPropertyInfo;
import gw.lang.Blob;

public class VarBinaryPersistenceHandler extends DataTypePersistenceHandlerBase
{
  @Override
  public GWJdbcType getJdbcType()
  {
    return GWJdbcType.VARBINARY;
  }

  public int getSize(Object beanValue)
  {
    return ((Blob)beanValue).length();
  }
  
  public Object beanToJdbc( IEntityPropertyInfo property, Object beanValue )
  {
    return ((Blob)beanValue).getBytes();
  }
  
  public Object jdbcToBean( IEntityPropertyInfo property, Object jdbcValue )
  {
    return new Blob( (byte[])jdbcValue );
  }
}
