package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.Retireable;

/**
 * Internal view of the Retireable entity, reached through RetireableInternalAccess.
 */
public interface RetireableInternal extends BeanInternal, Retireable, com.elnovio.pl.domain.persistence.core.impl.RetireableInternalMethods {
}
