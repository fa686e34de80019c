package com.elnovio.pl.domain.currency.impl;

import com.elnovio.pl.domain.currency.CurrencyPair;
import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.util.CurrencyUtilInternal;

import entity.ExchangeRate;
import entity.ExchangeRateSet;

import gw.api.util.CurrencyUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.ObjectUtils;

import typekey.Currency;

/**
 * Market-rate sets are completed into a full currency-by-currency matrix just before insert.
 */
public class ExchangeRateSetImpl extends AbstractEditableRetireableBeanProxy implements InsertCallback, ExchangeRateSetInternalMethods {
  public ExchangeRateSetImpl(ExchangeRateSet owner) {
    super(owner);
  }

  @Override
  protected ExchangeRateSet getOwner() {
    return (ExchangeRateSet) super.getOwner();
  }

  public BigDecimal getExchangeRate(Currency base, Currency price) {
    // If the currencies are the same, then just quickly return 1
    if (ObjectUtils.equals(base, price)) {
      return BigDecimal.ONE;
    } else {
      // The lookup goes through the shared exchange rates cache, not calculateExchangeRateMap.
      ExchangeRate rateEntity = getOwner().getExchangeRateEntity(base, price);
      if (rateEntity == null) {
        // A missing pair is an error; no default rate is ever substituted.
        throw new IllegalStateException("Exchange rate set: " + getOwner().getName() + " has no rate for " + base + " to " + price + " conversion.");
      }

      return rateEntity.getRate();
    }
  }

  public ExchangeRate getExchangeRateEntity(Currency base, Currency price) {
    return PLDependencies.getExchangeRatesCache().getExchangeRate(getOwner(), base, price);
  }


  public void beforeInsert() {
    // Complete and validate the set of rates before it is inserted
    computeFullRatesSet();
  }

  public Map<CurrencyPair, ExchangeRate> calculateExchangeRateMap() {
    HashMap<CurrencyPair, ExchangeRate> map = new HashMap<CurrencyPair, ExchangeRate>();

    // Index the rates by currency pair
    for (ExchangeRate rate : getOwner().getExchangeRates()) {
      // If two rates share a currency pair, the later one in iteration replaces the earlier one in
      // the map.
      map.put(CurrencyPair.get(rate.getBaseCurrency(), rate.getPriceCurrency()), rate);
    }
    return map;
  }

  /**
   * If this set holds market rates, a rate from every currency to the app base currency is required or an exception will be thrown.
   * The missing identity rates, the inverse rates from the app base currency and all remaining pairs are then added.
   * A missing pair (a, b) is triangulated through the app base currency c, using (a, c) and (c, b):
   * a/b = a/c * c/b.
   * Sets that do not hold market rates are left unchanged.
   */
  private void computeFullRatesSet() {
    // BooleanUtils.isTrue treats a null flag as false, so such sets are left unchanged.
    if (BooleanUtils.isTrue(getOwner().isMarketRates())) {
      // Get a map of all the currency pairs in the rates set.
      Map<CurrencyPair, ExchangeRate> exchangeRateMap = calculateExchangeRateMap();

      // Add all of the currency to currency exchange rates
      for (Currency currency : Currency.TYPE.get().getTypeKeys(false)) {
        CurrencyPair identityPair = CurrencyPair.get(currency, currency);
        if (exchangeRateMap.get(identityPair) == null) {
          // Identity rates are added before triangulation so (c, c) is exactly 1. A triangulated
          // value would be a product of rounded rates, which may not be exactly 1.
          exchangeRateMap.put(identityPair, CurrencyUtilInternal.createExchangeRate(currency, currency, BigDecimal.ONE, getOwner()));
        }
      }

      // Triangulate
      Currency appBaseCurrency = CurrencyUtil.getDefaultCurrency();

      // Add all of the currency to app base currency and inverse
      for (Currency currency : Currency.TYPE.get().getTypeKeys(false)) {
        ExchangeRate rate = exchangeRateMap.get(CurrencyPair.get(currency, appBaseCurrency));
        if (rate == null) {
          // Every currency, including the app base currency, must have a rate to the app base; the
          // identity step above already supplies the app base case.
          throw new IllegalArgumentException("ExchangeRate for currency pair from currency \"" + currency + "\" to App base currency \"" + appBaseCurrency + "\" does not exist in ExchangeRateSet: " + getOwner().getName());
        }

        CurrencyPair pair = CurrencyPair.get(appBaseCurrency, currency);
        if (exchangeRateMap.get(pair) == null) {
          // An inverse is created only when the set has no explicit (app base, c) rate; explicit
          // rates are kept.
          ExchangeRate inverseRate = InternalMethods.asExchangeRateInternal(rate).createInverseRate();
          exchangeRateMap.put(pair, inverseRate);
        }
      }

      // Triangulate the rest of the currency pairs through the app base
      for (Currency baseCurrency : Currency.TYPE.get().getTypeKeys(false)) {
        for (Currency priceCurrency : Currency.TYPE.get().getTypeKeys(false)) {
          CurrencyPair newPair = CurrencyPair.get(baseCurrency, priceCurrency);
          // Existing pairs are never overwritten. Both legs needed for triangulation exist by now
          // for every currency.
          if (exchangeRateMap.get(newPair) == null) {
            // Need to create this pair.
            ExchangeRate newRate = triangulateRate(exchangeRateMap, appBaseCurrency, newPair);
            exchangeRateMap.put(newPair, newRate);
          }
        }
      }
    }
  }

  private ExchangeRate triangulateRate(Map<CurrencyPair, ExchangeRate> exchangeRateMap, Currency appBaseCurrency, CurrencyPair newPair) {
    ExchangeRate firstRate = exchangeRateMap.get(CurrencyPair.get(newPair.getBaseCurrency(), appBaseCurrency));
    ExchangeRate secondRate = exchangeRateMap.get(CurrencyPair.get(appBaseCurrency, newPair.getPriceCurrency()));
    if (firstRate != null && secondRate != null) {
      // For example, a-to-c 1.1 and c-to-b 0.5 give a-to-b 0.55, rounded with the exchange-rate
      // math context.
      BigDecimal newRateNum = firstRate.getRate().multiply(secondRate.getRate(), CurrencyUtilInternal.getExchangeRateMathContext());
      return CurrencyUtilInternal.createExchangeRate(newPair.getBaseCurrency(), newPair.getPriceCurrency(), newRateNum, getOwner());
    } else {
      throw new RuntimeException("Could not find both rates for triangulation.");
    }
  }
}
