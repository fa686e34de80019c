/*
 * Stands in for an entity row known only by type and ID, reporting that ID, a row version of -1,
 * immutability and no changed fields.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.util.StaticInt;

import gw.entity.IEntityType;

public class LazyEntityRow extends EntityRow
{
  private Key _id;
  public LazyEntityRow( IEntityType type, Key id)
  {
    super(type,false);
    _id = id;
  }

  /**
   * Returning _id makes getId and keyed equality use it.
   */
  Key getCachedIdValue()
  {
    return _id;
  }

  public Integer getRowVersion()
  {
    return StaticInt.get(-1);
  }

  public boolean isImmutable()
  {
    return true;
  }

  public boolean isAnyFieldChanged()
  {
    return false;
  }

  public String toString()
  {
    return "LazyEntityRow: " + getType().getRelativeName() + ":" + _id;
  }
}
