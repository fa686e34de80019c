package com.elnovio.commons.entity.type;

import gw.entity.IEntityType;
import gw.lang.reflect.IType;

/**
 * The type of the version list of an effective-dated entity: the list of all versions of one
 * entity of the owner's type.
 */
public interface IVersionListType extends IType
{
  /**
   * The effective-dated entity type whose versions the list holds.
   */
  IEntityType getOwnersType();
}
