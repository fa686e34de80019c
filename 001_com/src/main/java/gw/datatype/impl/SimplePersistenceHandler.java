/*
 * Persistence handler for value types that need no conversion. It only reports a fixed storage
 * size per JDBC type, or a Blob's length.
 */
package gw.datatype.impl;

import gw.datatype.JdbcType;
import gw.lang.Blob;

/**
 * A persistence handler which only calculates the size of its application values,
 * so the conversions between application and bean value are the identity.
 */
public class SimplePersistenceHandler extends DataTypePersistenceHandlerBase {

  /**
   * Fixed size estimates in bytes, returned by getSize for each handled JDBC type.
   */
  public static final int SIZE_OF_BOOLEAN = 4;
  public static final int SIZE_OF_INTEGER = 4;
  public static final int SIZE_OF_LONG = 8;
  public static final int SIZE_OF_DECIMAL = 20;

  private final JdbcType _jdbcType;
  
  public SimplePersistenceHandler( JdbcType jdbcType ) {
    _jdbcType = jdbcType;
  }

  @Override
  public JdbcType getJdbcType() {
    return _jdbcType;
  }

  @Override
  public int getSize( Object beanValue ) {
    // Only DECIMAL, INTEGER, BIT and BLOB have a size; any other JDBC type makes this throw.
    switch( _jdbcType ) {
      case DECIMAL:
        return SIZE_OF_DECIMAL;
      case INTEGER:
        return SIZE_OF_INTEGER;
      case BIT:
        return SIZE_OF_BOOLEAN;
      case BLOB:
        Blob blob = (Blob) beanValue;
        return getSizeOfBlob( blob );
      default:
        throw new IllegalArgumentException( "Size unknown for object of jdbc type " + _jdbcType + ": " + beanValue );
    }
  }

  /**
   * A null blob counts as size 0.
   */
  public static int getSizeOfBlob( Blob blob ) {
    int size = 0;
    if( blob != null ) {
      size = blob.length();
    }
    return size;
  }


}
