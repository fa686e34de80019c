package com.elnovio.pl.domain.currency;

import com.elnovio.pl.system.dependency.Startable;

import entity.ExchangeRate;
import entity.ExchangeRateSet;

import typekey.Currency;

/**
 * This cache is used to manage the market exchange rates.
 */
public interface ExchangeRatesCache extends Startable {
  /**
   * Returns the market exchange rates.
   *
   * @return The market exchange rates.  This will be null if there are none.
   */
  public ExchangeRateSet getMarketExchangeRates();

  /**
   * Returns an exchange rate.  If there is no exact exchange rate for the
   * pair of currencies, the it will determine the rate based on
   * a set of exchange rates that lead from the base currency to the price
   * currency.
   *
   * @param exchangeRateSet The exchange rate set to fetch from.
   * @param from            The base currency.  Must not be null.
   * @param to              The price currency.  Must not be null.
   * @return The exchange rate or null if one doesn't exist.
   */
  public ExchangeRate getExchangeRate(ExchangeRateSet exchangeRateSet, Currency from, Currency to);
}
