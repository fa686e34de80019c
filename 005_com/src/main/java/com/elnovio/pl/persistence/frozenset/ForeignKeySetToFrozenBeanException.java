package com.elnovio.pl.persistence.frozenset;

import entity.KeyableBean;

/**
 * This exception is thrown when a bean is committed with a foreign key to a frozen bean outside its own frozen set.
 */
public class ForeignKeySetToFrozenBeanException extends FrozenSetException {
  /**
   * Members of the same frozen set may still point at each other.
   */
  public ForeignKeySetToFrozenBeanException(KeyableBean bean) {
    super("Bean '%s' cannot set a foreign key to a frozen bean", bean);
  }
}
