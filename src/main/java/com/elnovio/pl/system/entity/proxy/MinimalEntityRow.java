/*
 * Minimal view of an entity row: type, ID, immutability and whether any field changed.
 */
package com.elnovio.pl.system.entity.proxy;

import gw.pl.persistence.core.Key;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;

public interface MinimalEntityRow
{
  IEntityTypeInternal getType();

  Key getId();

  boolean isImmutable();
  
  boolean isAnyFieldChanged();
}
