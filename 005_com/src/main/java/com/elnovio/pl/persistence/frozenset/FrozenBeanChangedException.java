package com.elnovio.pl.persistence.frozenset;

import entity.KeyableBean;

/**
 * This exception is thrown when an already-frozen FrozenSet member is modified.
 */
public class FrozenBeanChangedException extends FrozenSetException {
  /**
   * Raised only for members that were frozen both before and after the change.
   */
  public FrozenBeanChangedException(KeyableBean bean) {
    super("Cannot commit changes to bean '%s', because it is frozen.", bean);
  }
}
