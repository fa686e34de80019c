package com.elnovio.pl.persistence.frozenset;

import entity.KeyableBean;

/**
 * This exception is thrown when a frozen FrozenSetMember is deleted
 */
public class FrozenBeanDeletedException extends FrozenSetException {
  /**
   * Thrown on commit for any frozen member found among the bundle's removed beans.
   */
  public FrozenBeanDeletedException(KeyableBean bean) {
    super("Cannot delete bean '%s' because it is frozen", bean);
  }
}
