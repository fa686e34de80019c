package com.elnovio.pl.domain.currency;

import gw.api.financials.CurrencyAmount;

import java.math.BigDecimal;

import typekey.Currency;

/**
 * Utility methods related to working with {@link CurrencyAmount} objects.
 */
public class CurrencyAmountUtil {

  /**
   * The private constructor prevents instantiation.
   */
  private CurrencyAmountUtil() {
    // should never be used;
  }

  /**
   * Factory method for constructing a new CurrencyAmount object.
   * @param amount The money amount.
   * @param currency The currency type for the factory parameter.
   * @return The new CurrencyAmount object.
   */
  @Deprecated
  public static CurrencyAmount valueOf(BigDecimal amount, Currency currency) {
    return new CurrencyAmount(amount, currency);
  }


  /**
   * Returns the amount member variable of a CurrencyAmount object 
   * or null if the CurrencyAmount object passed in is null.
   * @param amount
   *              {@link CurrencyAmount}
   * @return null or a {@link BigDecimal}
   */
  public static BigDecimal getAmountOrNull(CurrencyAmount amount) {
    return (amount == null) ? null : amount.getAmount();
  }

  @Deprecated
  public static CurrencyAmount wrap(BigDecimal amount) {
    // A null amount gives null instead of a wrapped null, matching getAmountOrNull.
    return (amount == null) ? null : new CurrencyAmount(amount);
  }

  @Deprecated
  public static CurrencyAmount wrap(double amount) {
    // The primitive is boxed before construction. Unlike the BigDecimal overload, this one can
    // never return null.
    return new CurrencyAmount(Double.valueOf(amount));
  }
}
