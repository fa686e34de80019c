package com.elnovio.pl.persistence.frozenset;

import entity.KeyableBean;

/**
 * A {@code UnfreezableBeanException} will be thrown whenever **Freeze** is used on a bean that cannot be a member of a frozen set.
 */
public class UnfreezableBeanException extends FrozenBeanException {
  /**
   * Thrown by freeze for any bean that does not implement FrozenSetMember.
   */
  public UnfreezableBeanException(final KeyableBean bean) {
    super("Cannot freeze bean '%s', because it cannot be a member of a frozen set", bean);
  }
}
