/*
 * Extends entity type data with the types implementing a delegate and an effective-dated-only
 * flag.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IEntityType;

import java.util.Collection;

public interface IDelegateTypeDataInternal extends IEntityTypeDataInternal
{
  Collection<IEntityType> getImplementingTypes();

  boolean isEffDatedOnly();

}
