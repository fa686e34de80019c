/*
 * Specializes the generic entity property cache for link properties; the constructor supplies the
 * expected class, and get() simply delegates to the superclass.
 */
package com.elnovio.commons.metadata.types;

import gw.entity.ILinkPropertyInfo;

public class LinkPropertyInfoCache extends EntityPropertyInfoCache<ILinkPropertyInfo> {

  public LinkPropertyInfoCache( IEntityTypeCache entityCache, String fieldName )
  {
    super( entityCache, fieldName, ILinkPropertyInfo.class );
  }

  /**
   * Returns the cached lookup as a link property.
   */
  public ILinkPropertyInfo get()
  {
    return super.get();
  }
}
