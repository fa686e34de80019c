package com.elnovio.pl.domain.currency;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.ExchangeRate;

import gw.lang.PublishInGosu;

import java.math.BigDecimal;

import typekey.Currency;

/**
 * Both lookups return null when no rate is defined between the two currencies, so callers must
 * handle null rather than expect an exception.
 */
@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface ExchangeRateSetPublicMethods {
  /**
   * Returns the Exchange Rate for two currencies.
   *
   * @param basecurrency The base currency.
   * @param pricecurrency The price currency.
   * @return Returns the exchange rate for base currency and price currency.
   *   This method will return null if the rate is not defined.
   */
  public BigDecimal getExchangeRate(Currency basecurrency, Currency pricecurrency);

  /**
   * Returns the actual Exchange Rate Entity. Since exchange rates do not have to be define between two
   * currencies, this method can return a null exchange rate entity.
   *
   * @param basecurrency The base currency.
   * @param pricecurrency The price currency.
   * @return The exchange rate entity. null if not defined.
   */
  public ExchangeRate getExchangeRateEntity(Currency basecurrency, Currency pricecurrency);

}
