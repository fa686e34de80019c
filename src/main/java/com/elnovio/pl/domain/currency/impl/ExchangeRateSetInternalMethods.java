package com.elnovio.pl.domain.currency.impl;

import com.elnovio.pl.domain.currency.CurrencyPair;
import com.elnovio.pl.domain.currency.ExchangeRateSetPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.ExchangeRate;

import java.util.Map;

/**
 * Interface to provide abstractions that should be hidden to external call while still being called between entities.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface ExchangeRateSetInternalMethods extends ExchangeRateSetPublicMethods {

  /**
   * Builds a map of this set's exchange rates keyed by their CurrencyPair.
   */
  Map<CurrencyPair, ExchangeRate> calculateExchangeRateMap();

}
