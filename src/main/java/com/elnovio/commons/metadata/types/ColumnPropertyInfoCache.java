package com.elnovio.commons.metadata.types;

import gw.entity.IColumnPropertyInfo;

public class ColumnPropertyInfoCache extends EntityPropertyInfoCache<IColumnPropertyInfo> {

  public ColumnPropertyInfoCache( IEntityTypeCache entityCache, String fieldName )
  {
    super( entityCache, fieldName, IColumnPropertyInfo.class );
  }

  /**
   * Returns the cached lookup. A field that is not a column throws ClassCastException.
   */
  public IColumnPropertyInfo get()
  {
    return super.get();
  }
}
