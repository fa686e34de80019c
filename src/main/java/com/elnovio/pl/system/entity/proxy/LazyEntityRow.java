/*
 * A row known only by its entity type and key: no defaults are set, and it reports that key as its
 * id, row version -1, no changes, and always immutable.
 */
package com.elnovio.pl.system.entity.proxy;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

public class LazyEntityRow extends EntityRow {

  private final Key _id;

  public LazyEntityRow(IEntityType type, Key id) {
    super(type, false);
    _id = id;
  }

  @Override
  Key getCachedIdValue() {
    // EntityRow's equals, hashCode and getId read this, so lazy rows compare by this key.
    return _id;
  }

  @Override
  public Integer getRowVersion() {
    return -1;
  }

  @Override
  public boolean isImmutable() {
    return true;
  }

  @Override
  public boolean isAnyFieldChanged() {
    return false;
  }

  /**
   * @see com.elnovio.pl.system.entity.proxy.EntityRow#toString()
   */
  @Override
  public String toString() {
    return "LazyEntityRow: " + getType().getRelativeName() + ":" + _id;
  }

}
