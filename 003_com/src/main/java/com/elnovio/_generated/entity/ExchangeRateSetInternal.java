package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ExchangeRateSet;

/**
 * Internal view of the ExchangeRateSet entity, reached through ExchangeRateSetInternalAccess.
 */
public interface ExchangeRateSetInternal extends BeanInternal, ExchangeRateSet, com.elnovio.pl.domain.currency.impl.ExchangeRateSetInternalMethods {
}
