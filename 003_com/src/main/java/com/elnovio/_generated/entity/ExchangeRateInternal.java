package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ExchangeRate;

/**
 * Internal view of the ExchangeRate entity, reached through ExchangeRateInternalAccess.
 */
public interface ExchangeRateInternal extends BeanInternal, ExchangeRate, com.elnovio.pl.domain.currency.impl.ExchangeRateInternalMethods {
}
