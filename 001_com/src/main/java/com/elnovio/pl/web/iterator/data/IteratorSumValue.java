/*
 * Keeps a primary sum and an alternate sum of BigDecimal values, each tied to one currency. Adding
 * an amount in a different currency to either sum makes that sum unavailable instead of adding
 * unlike amounts.
 */
package com.elnovio.pl.web.iterator.data;

import com.google.common.base.Objects;
import com.elnovio.pl.domain.currency.tl.Currency;

import java.math.BigDecimal;

public class IteratorSumValue {

  public IteratorSumValue() {
  }

  /**
   * Uses the one-argument add, so the currency stays null and the sum counts as having a value
   * even when sumValue is null.
   */
  public IteratorSumValue(BigDecimal sumValue) {
    _sum.add(sumValue);
  }

  public void addToSum(BigDecimal value) {
    _sum.add(value, null);
  }

  public void addToSum(BigDecimal value, Currency currency) {
    _sum.add(value, currency);
  }

  public void addToAltSum(BigDecimal value, Currency currency) {
    _altSum.add(value, currency);
  }

  public Number getSum() {
    return _sum._value;
  }

  public Currency getSumCurrency() {
    return _sum._currency;
  }

  /**
   * Returns null when an available primary sum already has the same currency, or when the
   * alternate value is null or numerically zero; compareTo also treats 0.00 as zero.
   */
  public Number getAltSum() {
    if (isSumAvailable() && Objects.equal(getAltSumCurrency(), getSumCurrency())) {
      return null;
    }

    if (_altSum._value == null || BigDecimal.ZERO.compareTo(_altSum._value) == 0) {
      return null;
    }

    return _altSum._value;
  }

  public Currency getAltSumCurrency() {
    return _altSum._currency;
  }

  public boolean isAvailable() {
    return isSumAvailable() || isAltSumAvailable();
  }

  public boolean isSumAvailable() {
    return _sum._isAvailable && _sum._hasValue;
  }

  public boolean isAltSumAvailable(){
    return _altSum._isAvailable && _altSum._hasValue;
  }

  private final MoneySum _sum = new MoneySum();
  private final MoneySum _altSum = new MoneySum();

  private class MoneySum {
    private BigDecimal _value;
    private Currency _currency;
    boolean _isAvailable = true;
    boolean _hasValue = false;

    private void add(BigDecimal value, Currency currency) {
      if (!_isAvailable) {
        return;
      }

      // Example: after add(10, A), a call to add(5, B) clears the value and blocks every later
      // add, so this sum reports unavailable from then on.
      if (_hasValue && !Objects.equal(_currency, currency)) {
        _value = null;
        _isAvailable = false;
        return;
      }

      _currency = currency;
      add(value);
    }

    private void add(BigDecimal value) {
      _hasValue = true;
      if (value == null) {
        return;
      }

      if (_value == null) {
        _value = value;
      } else {
        _value = _value.add(value);
      }
    }

  }
}
