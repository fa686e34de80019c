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
    // A property info of any other type throws ClassCastException.
    return super.get();
  }
}
