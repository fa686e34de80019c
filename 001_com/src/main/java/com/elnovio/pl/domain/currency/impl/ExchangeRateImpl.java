/*
 * Stores an exchange rate as a normalized decimal plus a power-of-ten scale, so values with more
 * fractional or integer digits than the NormalizedRate column allows still fit. setRate splits a
 * value into these two stored fields and getRate multiplies them back together. Reads and writes
 * must both go through these methods for the two fields to stay consistent.
 */
package com.elnovio.pl.domain.currency.impl;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.domain.currency.ExchangeRate;
import com.elnovio.pl.domain.currency.gen.ExchangeRateStub;

import gw.api.util.CurrencyUtil;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;

import java.math.BigDecimal;

@SuppressWarnings("serial")
public class ExchangeRateImpl extends ExchangeRateStub implements ExchangeRate {
  public BigDecimal getRate() {
    BigDecimal workingRate = getNormalizedRate();
    try {
      // Reverses setRate: a stored 12.3456 with RateScale 2 gives 0.123456, and 123456.78 with
      // RateScale -2 gives 12345678.
      workingRate = workingRate.scaleByPowerOfTen((-1) * getRateScale());
    } catch (ArithmeticException e) {
      // Log the error and return the normalized rate unchanged
      LoggerCategory.CONFIG.error("Problem denormalizing ExchangeRate.Rate with PriceUnits or BaseUnits: " + this, e);
    }
    return workingRate;
  }

  public void setRate(BigDecimal value) {
    // Only persisted rates that belong to a market rate set are locked; new rates and rates in
    // other sets may still change.
    if (!this.isNew()) {
      if (isMarketRates()) {
        throw new IllegalStateException("Cannot edit a market rate after it has been committed.");
      }
    }

    // get metadata about NormalizedRate
    IDataType normalizedDataType = DataTypes.get(NORMALIZEDRATE_PROP.get());
    Integer exchangeRatePrecision = normalizedDataType.asConstrainedDataType().getPrecision(null, NORMALIZEDRATE_PROP.get());
    Integer exchangeRateScale = normalizedDataType.asConstrainedDataType().getScale(null, NORMALIZEDRATE_PROP.get());

    // if the precision exceeds the precision of NormalizedRate, round the value to the exchange rate math context

    if (exchangeRatePrecision != null && value.precision() > exchangeRatePrecision) {
      value = value.round(CurrencyUtil.getExchangeRateMathContext());
    }

    int extraScale = 0;

    if (exchangeRateScale != null) {
      if (value.scale() > exchangeRateScale) {
        extraScale = value.scale() - exchangeRateScale;
        // Fractional overflow: with a column of precision 10 and scale 4, 0.123456 has scale 6, so
        // it is stored as 12.3456 with RateScale 2.
        value = value.movePointRight(extraScale);
      } else if (exchangeRatePrecision != null && value.precision() - value.scale() > exchangeRatePrecision - exchangeRateScale) {
        // Integer overflow: with the same column, 12345678 has eight integer digits against six
        // allowed, so extraScale is -2 and 123456.78 is stored with RateScale -2.
        extraScale = (exchangeRatePrecision - exchangeRateScale) - (value.precision() - value.scale());
        value = value.movePointRight(extraScale);
      }
    }

    this.setNormalizedRate(value);
    this.setRateScale(extraScale);
  }

  public ExchangeRate createInverseRate() {
    return CurrencyUtil.createInverseExchangeRate(this);
  }

  public ExchangeRate createNewCustomWithRate(BigDecimal exchangeRate) {
    return CurrencyUtil.createCustomExchangeRateWithSet(exchangeRate, getExchangeRateSet().getDescription(),
        getBaseCurrency(), getPriceCurrency(), getBundle());
  }

  private boolean isMarketRates() {
    if (this.getExchangeRateSet() == null) {
      return false;
    }
    Boolean isMarketRates = this.getExchangeRateSet().isMarketRates();
    return isMarketRates != null && isMarketRates;
  }

}
