package com.elnovio.pl.persistence.frozenset;

import entity.KeyableBean;

/**
 * Thrown when a frozen set member is changed.
 */
public class FrozenBeanChangedException extends FrozenBeanException {
  /**
   * Used for any update to a member that was already in a frozen set and is still frozen.
   */
  public FrozenBeanChangedException(KeyableBean bean) {
    super("Cannot commit changes to bean '%s', because it is frozen.", bean);
  }
}
