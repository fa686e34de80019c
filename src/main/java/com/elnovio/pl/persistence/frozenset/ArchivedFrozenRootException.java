package com.elnovio.pl.persistence.frozenset;

import entity.KeyableBean;

/**
 * Thrown when a frozen root bean is archived
 */
public class ArchivedFrozenRootException extends FrozenBeanException {
  /**
   * Message placeholder is filled with the bean's display name and public ID.
   */
  public ArchivedFrozenRootException(KeyableBean bean) {
    super("Cannot archive root bean '%s' because it is frozen", bean);
  }
}
