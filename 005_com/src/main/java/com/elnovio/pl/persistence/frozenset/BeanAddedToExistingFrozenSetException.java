package com.elnovio.pl.persistence.frozenset;

import entity.KeyableBean;

/**
 * This exception is thrown when a FrozenSetMember is added to an existing FrozenSet
 */
public class BeanAddedToExistingFrozenSetException extends FrozenSetException {
  /**
   * Thrown on commit for a new frozen member whose frozen set is not new.
   */
  public BeanAddedToExistingFrozenSetException(KeyableBean bean) {
    super("Cannot add bean '%s' to an existing frozen set", bean);
  }
}
