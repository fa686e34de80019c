package com.elnovio.pl.persistence.frozenset;

import entity.KeyableBean;

/**
 * Thrown when an existing frozen set has a bean added to it
 */
public class BeanAddedToExistingFrozenSetException extends FrozenBeanException {
  /**
   * Used for a frozen member inserted into a frozen set that is not new.
   */
  public BeanAddedToExistingFrozenSetException(KeyableBean bean) {
    super("Cannot add bean '%s' to an existing frozen set", bean);
  }
}
