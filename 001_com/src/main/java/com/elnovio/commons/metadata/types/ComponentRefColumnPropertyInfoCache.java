package com.elnovio.commons.metadata.types;

import gw.entity.IComponentRefPropertyInfo;

public class ComponentRefColumnPropertyInfoCache extends EntityPropertyInfoCache {

  public ComponentRefColumnPropertyInfoCache( IEntityTypeCache entityCache, String fieldName )
  {
    super( entityCache, fieldName );
  }

  /**
   * Narrows the cached lookup to a component reference property.
   */
  public IComponentRefPropertyInfo get()
  {
    return (IComponentRefPropertyInfo) super.get();
  }
}
