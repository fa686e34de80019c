/*
 * Specializes the generic entity property cache for component-reference properties: the
 * constructor gives the superclass the entity cache, field name and expected class, and get() only
 * delegates.
 */
package com.elnovio.commons.metadata.types;

import gw.entity.IComponentRefPropertyInfo;

public class ComponentRefColumnPropertyInfoCache extends EntityPropertyInfoCache<IComponentRefPropertyInfo> {

  public ComponentRefColumnPropertyInfoCache( IEntityTypeCache entityCache, String fieldName )
  {
    super( entityCache, fieldName, IComponentRefPropertyInfo.class );
  }

  /**
   * Returns the cached lookup as a component reference property.
   */
  public IComponentRefPropertyInfo get()
  {
    return super.get();
  }
}
