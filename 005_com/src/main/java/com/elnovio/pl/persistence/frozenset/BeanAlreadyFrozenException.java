package com.elnovio.pl.persistence.frozenset;

import entity.FrozenSetMember;

/**
 * This exception is thrown when freezing a bean that is already frozen.
 */
public class BeanAlreadyFrozenException extends FrozenSetException {
  /**
   * Thrown by FrozenSets.freeze; a bean is never moved between frozen sets.
   */
  public BeanAlreadyFrozenException(FrozenSetMember frozenSetMember) {
    super("Cannot freeze bean '%s', because it is already frozen.", frozenSetMember);
  }
}
