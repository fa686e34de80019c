/*
 * Accumulates sum column totals as two running totals: a primary one and a secondary one fed from
 * the second component of paired money values. Each total keeps its amount and the last non-null
 * currency it was given. Adding an amount in a currency that differs from the one already held
 * invalidates that total, after which it ignores all input and reports nothing. A null or
 * non-numeric input still marks a total as having a value but leaves the amount unchanged, so a
 * total can be available with a null amount.
 */
package com.elnovio.pl.web.iterator.data;

import com.google.common.base.Objects;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.financials.IMoney;
import gw.api.financials.IPairedMoney;

import java.math.BigDecimal;

import typekey.Currency;

public class IteratorSumValue {
  private final MoneySum _sum = new MoneySum();
  private final MoneySum _altSum = new MoneySum();

  public IteratorSumValue() {
  }

  /**
   * Starts the primary total with the given amount, so it reports as available even for zero.
   */
  public IteratorSumValue(BigDecimal sumValue) {
    _sum.add(sumValue);
  }

  public void addToSum(BigDecimal value) {
    _sum.add(value);
  }

  public void addToSum(BigDecimal value, Currency currency) {
    _sum.add(value, currency);
  }

  public void addToSum(Object value) {
    if (value instanceof IMoney) {
      IMoney moneyComponent = (IMoney) value;
      addToSum(moneyComponent.getAmount(), moneyComponent.getCurrency());

      // The secondary component goes to the alternate total, and only when it is present.
      if (moneyComponent instanceof IPairedMoney) {
        IMoney altMoneyComponent = ((IPairedMoney) moneyComponent).getSecondaryMoneyComponent();

        if (altMoneyComponent != null) {
          addToAltSum(altMoneyComponent.getAmount(), altMoneyComponent.getCurrency());
        }
      }
    } else if (value instanceof BigDecimal) {
      addToSum((BigDecimal) value);
    } else if (value instanceof Number) {
      BigDecimal bigDec;
      try {
         // Converting through the string keeps the digits as printed, so Double 0.1 becomes 0.1
         // rather than its binary expansion.
         bigDec = new BigDecimal(value.toString());
      } catch (NumberFormatException e) {
        PLLoggerCategory.UI.error("Encountered NumberFormatException while converting " + value.toString() + " to a BigDecimal.");
        throw e;
      }
      addToSum(bigDec);
    } else { // value is null or not numeric
      addToSum((BigDecimal) null);
    }
  }

  public void addToAltSum(BigDecimal value, Currency currency) {
    _altSum.add(value, currency);
  }

  public BigDecimal getSum() {
    // TODO this will need updating if we ever need the iterator sum column to support multiple sum currencies
    return _sum._value;
  }

  public Currency getSumCurrency() {
    return _sum._currency;
  }

  public Number getAltSum() {
    // Because && binds before ||, the alternate sum is hidden when the primary is available in the
    // same currency, when it is null, or when it is zero.
    if (isSumAvailable() && Objects.equal(getAltSumCurrency(),getSumCurrency()) ||
        (_altSum._value == null) ||
        // hide it if it is zero
        BigDecimal.ZERO.compareTo(_altSum._value) == 0) {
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
    return _sum.isAvailable();
  }

  public boolean isAltSumAvailable() {
    return _altSum.isAvailable();
  }

  private class MoneySum {
    private BigDecimal _value;
    private Currency _currency;
    
    boolean _isValid = true;
    boolean _hasValue = false;

    private void add(BigDecimal value, Currency currency) {
      if (!_isValid) {
        return;
      }
      // A mismatch is only possible after a value has been added and when both currencies are
      // known: USD followed by EUR invalidates the total, and a null currency never does.
      if (_hasValue && (currency != null && _currency != null && !Objects.equal(_currency, currency))) {
        invalidate();
        return;
      }
      if (currency != null) {
        _currency = currency;
      }
      add(value);
    }

    private void add(BigDecimal value) {
      if (!_isValid) {
        return;
      }
      addValue(value);
    }

    private void addValue(BigDecimal value) {
      _hasValue = true;
      if (value != null) {
        if (_value == null) {
          _value = value;
        } else {
          _value = _value.add(value);
        }
      }
    }

    private void invalidate() {
      _value = null;
      _isValid = false;
    }

    private boolean isAvailable() {
      return _isValid && _hasValue;
    }
  }
}
