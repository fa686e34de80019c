package com.elnovio.pl.persistence.frozenset;

import entity.KeyableBean;

/**
 * Thrown when a {@link entity.FrozenSetMember} has an invalid state.
 */
public class FrozenBeanException extends FrozenSetException {

  private final KeyableBean _bean;

  public FrozenBeanException(String message, KeyableBean bean) {
    // The message must contain exactly one %s, which gets "displayName:publicID". The bean must be
    // non-null.
    super(String.format(message, bean.getDisplayName() + ":" + bean.getPublicID()));
    _bean = bean;
  }

  public KeyableBean getBean() {
    return _bean;
  }

}
