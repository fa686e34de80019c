/*
 * Base unchecked exception for frozen-set violations. It fills the message's single %s with
 * displayName:publicID and keeps the bean.
 */
package com.elnovio.pl.persistence.frozenset;

import entity.KeyableBean;

public abstract class FrozenSetException extends RuntimeException {
  private final KeyableBean _bean;

  public FrozenSetException(String message, KeyableBean bean) {
    super(String.format(message, bean.getDisplayName() + ":" + bean.getPublicID()));
    _bean = bean;
  }

  public KeyableBean getBean() {
    return _bean;
  }
}
