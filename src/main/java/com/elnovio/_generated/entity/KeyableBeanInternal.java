package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.KeyableBean;

/**
 * Internal view of the KeyableBean entity, reached through KeyableBeanInternalAccess.
 */
public interface KeyableBeanInternal extends BeanInternal, KeyableBean, com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods {
}
