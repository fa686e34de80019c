/*
 * Joins Subtype and KeyableBean so that one type implements both.
 */
package com.elnovio.pl.system.entity;

import com.elnovio.commons.entity.KeyableBean;

public interface SubtypeBean
    extends Subtype, KeyableBean {
}
