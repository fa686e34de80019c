package com.elnovio.pl.domain.currency.impl;

import com.elnovio.pl.domain.currency.ExchangeRatePublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.ExchangeRate;

import java.math.BigDecimal;

/**
 * Interface to provide abstractions that should be hidden to external call while still being called between entities.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface ExchangeRateInternalMethods extends ExchangeRatePublicMethods {

  /**
   * Returns a new ExchangeRate for the reverse currency pair. ExchangeRateSetImpl uses it to fill
   * a missing (app base, c) pair from the (c, app base) rate.
   */
  ExchangeRate createInverseRate();

  /**
   * Generates a new custom ExchangeRate (not market rates) with given exchange rate. The base and price currency is the same as the current exchange rate.
   * The new ExchangeRate is created in the same bundle as this one, with a set using the description of this exchange rate's set.
   */
  ExchangeRate createNewCustomWithRate(BigDecimal exchangeRate);

}
