/*
 * Supplies an entity type on demand; EntityPropertyInfoCache reads its type through it.
 */
package com.elnovio.commons.metadata.types;

import gw.entity.IEntityType;

public interface IEntityTypeCache
{
  public IEntityType get();
}
