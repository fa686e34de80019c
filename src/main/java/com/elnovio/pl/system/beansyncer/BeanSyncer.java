package com.elnovio.pl.system.beansyncer;

import gw.pl.persistence.core.Bean;

/**
 * Synchronizes one bean to another.
 */
public interface BeanSyncer {

    /**
     * Synchronize a source bean onto a target bean.
     * If {@code target} is {@code null}, one will be created.  The bean sync'd to will be of the same
     * intrinsic type as {@code source}.
     * @return The object that the bean was synchronized to, or the target object passed in if non-{@code null}.
     */
    Bean sync(Bean target, Bean source);

}
