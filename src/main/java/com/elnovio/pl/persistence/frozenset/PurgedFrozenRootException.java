package com.elnovio.pl.persistence.frozenset;

import entity.KeyableBean;

/** Exception thrown when you try to purge a root {@link KeyableBean} that is frozen. */
public class PurgedFrozenRootException extends FrozenBeanException {
    /**
     * The bean fills the %s placeholder in the message.
     */
    public PurgedFrozenRootException(final KeyableBean bean) {
        super("Cannot purge root bean '%s' because it is frozen", bean);
    }
}
