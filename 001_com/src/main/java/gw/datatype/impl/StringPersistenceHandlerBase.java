/*
 * Shared base for string handlers. It optionally trims an incoming string and stores empty results
 * as null. It also measures strings for size.
 */
package gw.datatype.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.system.cache2.SizeOfUtil;

import gw.entity.IEntityPropertyInfo;

/**
 * Base class of XXXStringPersistenceHandler classes.
 */
public abstract class StringPersistenceHandlerBase extends DataTypePersistenceHandlerBase {

  private final boolean _trimWhitespace;

  protected StringPersistenceHandlerBase( Boolean trimWhitespace ) {
    // Trimming is on unless false is passed explicitly; null also turns it on.
    _trimWhitespace = trimWhitespace == null || trimWhitespace;
  }

  @Override
  public Object applicationToBean( Bean ctx, IEntityPropertyInfo property, Object applicationValue ) {
    // The application value must be a non-null String, since it is dereferenced below in both
    // modes.
    String strValue = (String) applicationValue;
    if ( _trimWhitespace ) {
      strValue = strValue.trim();
    }
    // With trimming, "   " becomes null; without trimming it is kept as is.
    if ( strValue.length() == 0 ) {
      strValue = null;
    }
    return strValue;
  }

  @Override
  public int getSize( Object beanValue ) {
    return SizeOfUtil.sizeOf( (String) beanValue );
  }

}
