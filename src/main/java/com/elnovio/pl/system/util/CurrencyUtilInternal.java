package com.elnovio.pl.system.util;

import com.elnovio.pl.domain.currency.config.MultiCurrencyDisplayMode;
import com.elnovio.pl.metadata.datatype.PLDataTypes;

import entity.ExchangeRate;
import entity.ExchangeRateSet;

import gw.api.financials.CurrencyAmount;
import gw.api.financials.IMoney;
import gw.api.system.PLConfigParameters;
import gw.api.util.CurrencyUtil;
import gw.datatype.IDataType;
import gw.pl.persistence.core.Bundle;

import java.math.BigDecimal;
import java.math.MathContext;

import typekey.Currency;

/**
 * Internal version of {@link CurrencyUtil}.
 */
public class CurrencyUtilInternal {
  /**
   * Shared static cache, replaced whenever the configured exchange rate precision changes.
   */
  private static MathContext exchangeRateMathContext;

  private CurrencyUtilInternal() {
  }

  /**
   * Convert amount to a target currency.
   * <p/>
   * @param amount the amount to convert
   * @param toCurrency the target currency
   * @return the amount denominated in the target currency
   */
  public static CurrencyAmount convertAmount(IMoney amount, Currency toCurrency) {
    // The money value must not be null, since its amount and currency are read directly.
    return convertAmount(amount.getAmount(), amount.getCurrency(), toCurrency);
  }

  /**
   * Convert amount to a target currency.
   * <p/>
   * @param amount the amount to convert
   * @param amountCurrency the currency of the amount
   * @param toCurrency the target currency
   * @return the amount denominated in the target currency
   */
  public static CurrencyAmount convertAmount(BigDecimal amount, Currency amountCurrency, Currency toCurrency) {
    return CurrencyUtil.convertAmount(amount, amountCurrency, toCurrency, null);
  }

  /**
   * Utility method to determine the Currency to use when currency is null.
   * @return the default currency for multi-currency mode or the only currency for single-currency mode
   */
  public static Currency resolveNullCurrencyToDefault(Currency currency) {
    // Null means the default currency. A non-null currency is returned unchanged.
    return currency == null ? CurrencyUtil.getDefaultCurrency() : currency;
  }

  /**
   * Whether or not the two currencies are equal. Works for single and multi-currency mode.
   *
   * @param currency1 - a currency
   * @param currency2 - another currency
   * @return True if they are equal.
   */
  public static boolean areCurrenciesEqual(Currency currency1, Currency currency2) {
    return EqualityUtil.nullOrEqual(currency1, currency2);
  }

  /**
   * @return The current multi-currency display mode.
   */
  public static MultiCurrencyDisplayMode getMultiCurrencyDisplayMode() {
    // The config value is upper-cased, so any letter case matches the enum name. An unknown name
    // throws IllegalArgumentException.
    return MultiCurrencyDisplayMode.valueOf(PLConfigParameters.MulticurrencyDisplayMode.getValue().toUpperCase());
  }

  public static IDataType getExchangeRateDataType() {
    return PLDataTypes.exchangerate();
  }

  /**
   * Get the MathContext to use for calculations involving exchange rates.
   *
   * @return the exchangeRateMathContext
   */
  public static MathContext getExchangeRateMathContext() {
    // A missing precision becomes 0, and a MathContext with precision 0 means unlimited digits.
    Integer exchangeRatePrecision = getExchangeRateDataType().asConstrainedDataType().getPrecision(null, null);
    if (exchangeRatePrecision == null) {
      exchangeRatePrecision = 0;
    }

    // Only precision is compared. A rounding mode change with an unchanged precision keeps the
    // cached context.
    if ((exchangeRateMathContext == null)
        || (exchangeRateMathContext.getPrecision() != exchangeRatePrecision)) {
      exchangeRateMathContext = new MathContext(exchangeRatePrecision, CurrencyUtil.getRoundingMode());
    }

    return exchangeRateMathContext;
  }

  /**
   * Creates the inverse of the given exchange rate.
   * If the original belongs to an ExchangeRateSet, the inverse is added to that set;
   * otherwise it is created in the bundle of the original.
   *
   * @param original the original exchange rate to inverse.
   *
   * @return returns the inverse of the given exchangeRate.
   */
  public static ExchangeRate createInverseExchangeRate(ExchangeRate original) {
    // The inverse swaps the currencies: the original price currency becomes the base. For example,
    // base A and price B become base B and price A, with the inverted rate.
    ExchangeRateSet originalExchangeRateSet = original.getExchangeRateSet();
    if (originalExchangeRateSet != null) {
      return createExchangeRate(original.getPriceCurrency(), original.getBaseCurrency(), CurrencyUtil.calcInverseExchangeRate(original.getRate()), originalExchangeRateSet);
    }
    else {
      return createExchangeRate(original.getPriceCurrency(), original.getBaseCurrency(), CurrencyUtil.calcInverseExchangeRate(original.getRate()), original.getBundle());
    }
  }

  /**
   * Creates an ExchangeRate with the given values and adds it to the given ExchangeRateSet.
   *
   * @param baseCurrency The base currency for the ExchangeRate.
   * @param priceCurrency The price currency for the ExchangeRate.
   * @param rate The rate value for the ExchangeRate.
   * @param exchangeRateSet The ExchangeRateSet to which to add the new ExchangeRate.
   *
   * @return The newly created ExchangeRate with the given values.
   */
  public static ExchangeRate createExchangeRate(Currency baseCurrency, Currency priceCurrency, BigDecimal rate, ExchangeRateSet exchangeRateSet) {
    // Created in the set's own bundle, so the new rate and the set share a bundle before it is
    // added.
    ExchangeRate exchangeRate = createExchangeRate(baseCurrency, priceCurrency, rate, exchangeRateSet.getBundle());

    exchangeRateSet.addToExchangeRates(exchangeRate);

    return exchangeRate;
  }

  /**
   * Creates an ExchangeRate with the given values in the given Bundle.
   *
   * @param baseCurrency The base currency for the ExchangeRate.
   * @param priceCurrency The price currency for the ExchangeRate.
   * @param rate The rate value for the ExchangeRate.
   * @param bundle The Bundle in which to create the ExchangeRate.
   *
   * @return The newly created ExchangeRate with the given values.
   */
  public static ExchangeRate createExchangeRate(Currency baseCurrency, Currency priceCurrency, BigDecimal rate, Bundle bundle) {
    ExchangeRate rateEntity = new ExchangeRate(bundle);
    rateEntity.setBaseCurrency(baseCurrency);
    rateEntity.setPriceCurrency(priceCurrency);
    rateEntity.setRate(rate);
    return rateEntity;
  }
}
