/*
 * Signals an attempt to purge a root bean that is frozen, and names the bean.
 */
package com.elnovio.pl.persistence.frozenset;

import entity.KeyableBean;

public class PurgedFrozenRootException extends FrozenSetException {
  public PurgedFrozenRootException(KeyableBean bean) {
    super("Cannot purge root bean '%s' because it is frozen", bean);
  }
}
