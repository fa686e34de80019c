package com.elnovio.pl.domain.currency;

import com.elnovio.pl.domain.currency.tl.Currency;
import com.elnovio.pl.system.dependency.Startable;

/**
 * A service that provides access to the exchange rates cache.
 */
public interface ExchangeRatesCache extends Startable {

  /**
   * Return the ExchangeRateSet that is the current Market Exchange Rates. This involves searching for an Exchange
   * Rate Set which has the isMarketRates set to true, an effective date <= the current date and an expire date of
   * either null or >= the current date.
   *
   * @return the appropriate ExchangeRateSet or null if there are no Marketrates
   */
  public ExchangeRateSet getMarketExchangeRates();

  /**
   * Get the Exchange Rate Entity that captures the exchange Rate between two currencies as specified in an
   * exchange rate set
   *
   * @param exchangeRateSet the ExchangeRateSet
   * @param from            the Currency to convert from
   * @param to              the Currency to convert to

   * @return a ExchangeRate entity which captures the exchange rate between two specified currencies
   */
  public ExchangeRate getExchangeRate(ExchangeRateSet exchangeRateSet, Currency from, Currency to);

}
