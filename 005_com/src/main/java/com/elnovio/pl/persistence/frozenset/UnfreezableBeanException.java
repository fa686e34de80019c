package com.elnovio.pl.persistence.frozenset;

import entity.KeyableBean;

/**
 * This exception is thrown when trying to freeze a bean that cannot be a member of a FrozenSet.
 */
public class UnfreezableBeanException extends FrozenSetException {
  /**
   * Thrown by FrozenSets.freeze for any bean that is not a FrozenSetMember.
   */
  public UnfreezableBeanException(KeyableBean bean) {
    super("Cannot freeze bean '%s', because it cannot be a member of a frozen set", bean);
  }
}
