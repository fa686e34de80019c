package com.elnovio.commons.metadata.types;

import gw.entity.IArrayPropertyInfo;

public class ArrayPropertyInfoCache extends EntityPropertyInfoCache<IArrayPropertyInfo> {

  public ArrayPropertyInfoCache( IEntityTypeCache entityCache, String fieldName )
  {
    super( entityCache, fieldName, IArrayPropertyInfo.class );
  }

  /**
   * Narrows the cached lookup. A field that is not an array fails the cast.
   */
  public IArrayPropertyInfo get()
  {
    return super.get();
  }
}
