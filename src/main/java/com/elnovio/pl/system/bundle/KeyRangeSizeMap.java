package com.elnovio.pl.system.bundle;

import gw.entity.IEntityType;

/**
 * Tells how many keys a key generator takes at once for an entity type.
 */
public interface KeyRangeSizeMap
{
  /**
   * @param type the entity type keys are made for
   * @return the number of keys in one range
   */
  int getRangeSize(IEntityType type);
}
