package com.elnovio.pl.domain.currency.impl;

import com.elnovio.pl.domain.currency.CurrencyPair;
import com.elnovio.pl.domain.currency.ExchangeRate;
import com.elnovio.pl.domain.currency.ExchangeRateSet;
import com.elnovio.pl.domain.currency.gen.ExchangeRateSetStub;
import com.elnovio.pl.domain.currency.tl.Currency;
import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.util.CurrencyUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.ObjectUtils;

@SuppressWarnings("serial")
public class ExchangeRateSetImpl extends ExchangeRateSetStub implements ExchangeRateSet, InsertCallback {
  public BigDecimal getExchangeRate(Currency base, Currency price) {
    // Equal currencies, including two nulls, give 1 without consulting the set.
    if (ObjectUtils.equals(base, price)) {
      return BigDecimal.ONE;
    } else {
      ExchangeRate rateEntity = this.getExchangeRateEntity(base, price);
      // A missing pair throws instead of returning null.
      if (rateEntity == null)
        throw new IllegalStateException("Exchange rate set: " + this.getName() +
            " has no rate for " + base + " to " + price + " conversion.");
      return rateEntity.getRate();
    }
  }

  public ExchangeRate getExchangeRateEntity(Currency base, Currency price) {
    // Reads through the exchange rates cache, not through this set's getExchangeRates list.
    return PLDependencies.getExchangeRatesCache().getExchangeRate(this, base, price);
  }

  /**
   * Runs before the set's first insert, so a market set is stored with its full rate matrix.
   */
  public void beforeInsert() {
    computeFullRatesSet();
  }

  public Map<CurrencyPair, ExchangeRate> calculateExchangeRateMap() {
    HashMap<CurrencyPair, ExchangeRate> map = new HashMap<>();
    for (ExchangeRate rate:getExchangeRates()) {
      CurrencyPair pair = CurrencyPair.get(rate.getBaseCurrency(), rate.getPriceCurrency());
      // If a pair appears twice, the later rate replaces the earlier one in the map.
      map.put(pair, rate);
    }
    return map;
  }

  /**
   * For a market rate set, creates the missing rates so that every currency pair has a rate:
   * identity rates, inverses of the rates to the application's default currency, and rates for
   * all remaining pairs triangulated through the default currency. Existing rates are not replaced.
   * Every currency must have a rate to the default currency, otherwise an exception is thrown.
   */
  private void computeFullRatesSet() {
    // A null market-rates flag counts as false, so nothing is generated.
    if (BooleanUtils.isTrue(isMarketRates())) {
      // get existing combinations of the rates
      Map<CurrencyPair, ExchangeRate> exchangeRateMap = this.calculateExchangeRateMap();

      // Check for "identity" exchange rates - a currency to itself
      for (Currency curr : Currency.TYPE.get().getTypeKeys(true)) {
        CurrencyPair identityPair = CurrencyPair.get(curr, curr);
        if (exchangeRateMap.get(identityPair) == null) {
          // Each created rate goes back into the map so the later passes see it.
          exchangeRateMap.put(identityPair, CurrencyUtil.createExchangeRate(curr, curr, BigDecimal.ONE, this));
        }
      }

      // Check for missing rates to the application's default (base) currency
      // create any missing inverses
      Currency appBaseCurrency = CurrencyUtil.getDefaultCurrency();
      for (Currency curr : Currency.TYPE.get().getTypeKeys(true)) {
        // This depends on the identity pass above. For the default currency itself, it finds the
        // identity rate instead of throwing.
        ExchangeRate rate = exchangeRateMap.get(CurrencyPair.get(curr, appBaseCurrency));
        if (rate == null)
          throw new IllegalArgumentException("ExchangeRate for currency pair from currency \"" + curr + "\" to App base currency \"" +
              appBaseCurrency + "\" does not exist in ExchangeRateSet: " + getName());
        else {
          CurrencyPair inversePair = CurrencyPair.get(appBaseCurrency, curr);
          if (exchangeRateMap.get(inversePair) == null) {
            // Only missing inverses are created. An existing rate from the default currency is
            // kept even if it is not the exact reciprocal.
            ExchangeRate inverseRate = rate.createInverseRate();
            exchangeRateMap.put(inversePair, inverseRate);
          }
        }
      }

      // Now triangulate all the rest
      for (Currency c1 : Currency.TYPE.get().getTypeKeys(true)) {
        for (Currency c2 : Currency.TYPE.get().getTypeKeys(true)) {
          CurrencyPair newPair = CurrencyPair.get(c1, c2);
          if (exchangeRateMap.get(newPair) == null) {
            ExchangeRate newRate = this.triangulateRate(exchangeRateMap, appBaseCurrency, newPair);
            exchangeRateMap.put(newPair, newRate);
          }
        }
      }
    }
  }

  // Derives the rate for a pair by going through the application's default currency
  private ExchangeRate triangulateRate(Map<CurrencyPair, ExchangeRate> exchangeRateMap, Currency appBaseCurrency, CurrencyPair newPair) {
    ExchangeRate firstRate = exchangeRateMap.get(CurrencyPair.get(newPair.getBaseCurrency(), appBaseCurrency));
    ExchangeRate secondRate = exchangeRateMap.get(CurrencyPair.get(appBaseCurrency, newPair.getPriceCurrency()));

    if (firstRate == null || secondRate == null) {
      throw new RuntimeException("Could not find both rates for triangulation.");
    } else {
      // A→default at 2 times default→B at 0.5 gives A→B 1, rounded to the exchange rate math
      // context.
      BigDecimal newRateNum = firstRate.getRate().multiply(secondRate.getRate(), CurrencyUtil.getExchangeRateMathContext());
      return CurrencyUtil.createExchangeRate(newPair.getBaseCurrency(), newPair.getPriceCurrency(), newRateNum, this);
    }
  }
}
