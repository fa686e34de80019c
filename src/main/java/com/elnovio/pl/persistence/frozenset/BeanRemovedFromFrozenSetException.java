package com.elnovio.pl.persistence.frozenset;

import entity.KeyableBean;

/**
 * Thrown when a member is removed from a frozen set
 */
public class BeanRemovedFromFrozenSetException extends FrozenBeanException {
  /**
   * Used for an unfrozen member that left a frozen set that is not being deleted.
   */
  public BeanRemovedFromFrozenSetException(KeyableBean bean) {
    super("Cannot remove bean '%s' from frozen set because it is frozen", bean);
  }
}
