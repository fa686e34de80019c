/*
 * Signals an attempt to archive a root bean that is frozen, and names the bean.
 */
package com.elnovio.pl.persistence.frozenset;

import entity.KeyableBean;

public class ArchivedFrozenRootException extends FrozenSetException {
  public ArchivedFrozenRootException(KeyableBean bean) {
    super("Cannot archive root bean '%s' because it is frozen", bean);
  }
}
