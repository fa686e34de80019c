package com.elnovio.commons.metadata.types;

import gw.entity.ILinkPropertyInfo;

public class LinkPropertyInfoCache extends EntityPropertyInfoCache<ILinkPropertyInfo> {

  public LinkPropertyInfoCache( IEntityTypeCache entityCache, String fieldName )
  {
    super( entityCache, fieldName, ILinkPropertyInfo.class );
  }

  /**
   * Narrows the cached lookup to a link property.
   */
  public ILinkPropertyInfo get()
  {
    return super.get();
  }
}
