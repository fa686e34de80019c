/*
 * Reports a size for the JDBC type chosen at construction, using a fixed size per type; only blobs
 * are sized from their value.
 */
package gw.datatype.impl;

import gw.datatype.GWJdbcType;
import gw.lang.Blob;

public class SimplePersistenceHandler extends DataTypePersistenceHandlerBase
{
  public static final int SIZE_OF_BOOLEAN = 4;
  public static final int SIZE_OF_INTEGER = 4;
  public static final int SIZE_OF_LONG = 8;
  public static final int SIZE_OF_DECIMAL = 20;
  
  private final GWJdbcType _jdbcType;

  public SimplePersistenceHandler( GWJdbcType jdbcType )
  {
    _jdbcType = jdbcType;
  }
  
  public GWJdbcType getJdbcType()
  {
    return _jdbcType;
  }

  /**
   * Apart from BLOB, which uses the value's length, the size depends only on the JDBC type. BIT
   * shares the integer size of 4, and any other type, such as VARCHAR, throws
   * IllegalArgumentException naming the type and the value.
   */
  public int getSize( Object beanValue )
  {
    switch( _jdbcType)
    {
      case DECIMAL:
        return SIZE_OF_DECIMAL;
      case INTEGER:
        return SIZE_OF_INTEGER;
      case BIGINT:
        return SIZE_OF_LONG;
      case BIT:
        return SIZE_OF_INTEGER;
      case BLOB:
        final Blob blob = (Blob) beanValue;
        return getSizeOfBlob(blob);
      default:
        throw new IllegalArgumentException("Size unknown for object of jdbc type " + _jdbcType + ": " + beanValue);
    }
  }

  /**
   * A null blob counts as size 0.
   */
  public static int getSizeOfBlob(Blob blob) {
    if (blob != null) {
      return blob.length();
    }
    return 0;
  }
}
