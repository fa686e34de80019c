package com.elnovio.pl.persistence.frozenset;

import entity.KeyableBean;

/**
 * Thrown when a FK is updated to point at a frozen bean in a different frozen set.
 */
public class ForeignKeySetToFrozenBeanException extends FrozenBeanException {
  /**
   * Used when the bean is outside the frozen set of the frozen target.
   */
  public ForeignKeySetToFrozenBeanException(KeyableBean bean) {
    super("Bean '%s' cannot set a foreign key to a frozen bean", bean);
  }
}
