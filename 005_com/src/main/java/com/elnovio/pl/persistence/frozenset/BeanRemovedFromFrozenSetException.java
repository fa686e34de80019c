package com.elnovio.pl.persistence.frozenset;

import entity.KeyableBean;

/**
 * This exception is thrown when a FrozenSetMember is removed from a FrozenSet.
 */
public class BeanRemovedFromFrozenSetException extends FrozenSetException {
  /**
   * Thrown on commit when a member's set link is cleared but that set is kept.
   */
  public BeanRemovedFromFrozenSetException(KeyableBean bean) {
    super("Cannot remove bean '%s' from frozen set because it is frozen", bean);
  }
}
