package com.elnovio.commons.metadata.types;

import gw.entity.IArrayPropertyInfo;

public class ArrayPropertyInfoCache extends EntityPropertyInfoCache<IArrayPropertyInfo> {

  public ArrayPropertyInfoCache( IEntityTypeCache entityCache, String fieldName )
  {
    super( entityCache, fieldName, IArrayPropertyInfo.class );
  }

  /**
   * Returns the cached lookup. A field that is not an array throws ClassCastException.
   */
  public IArrayPropertyInfo get()
  {
    return super.get();
  }
}
