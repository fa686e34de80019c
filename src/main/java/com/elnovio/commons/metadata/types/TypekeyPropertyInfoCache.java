package com.elnovio.commons.metadata.types;

import gw.entity.ITypekeyPropertyInfo;

public class TypekeyPropertyInfoCache extends EntityPropertyInfoCache<ITypekeyPropertyInfo>
{

  public TypekeyPropertyInfoCache( IEntityTypeCache entityCache, String fieldName )
  {
    super( entityCache, fieldName, ITypekeyPropertyInfo.class );
  }

  @Override
  public ITypekeyPropertyInfo get()
  {
    // Narrows the cached value; a property info of any other type throws ClassCastException here.
    return super.get();
  }
}
