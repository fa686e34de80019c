package com.elnovio.pl.persistence.frozenset;

import entity.KeyableBean;

/**
 * Thrown when attempting to delete a frozen bean.
 */
public class FrozenBeanDeletedException extends FrozenBeanException {
  /**
   * Only frozen members are rejected. Unfrozen members can be deleted.
   */
  public FrozenBeanDeletedException(KeyableBean bean) {
    super("Cannot delete bean '%s' because it is frozen", bean);
  }
}
