package com.elnovio.pl.domain.currency.impl;

import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.util.CurrencyUtilInternal;

import entity.ExchangeRate;

import gw.api.util.CurrencyUtil;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.pl.logging.LoggerCategory;

import java.math.BigDecimal;

public class ExchangeRateImpl extends AbstractEditableRetireableBeanProxy implements ExchangeRateInternalMethods {
  public ExchangeRateImpl(ExchangeRate owner) {
    super(owner);
  }

  @Override
  protected ExchangeRate getOwner() {
    return (ExchangeRate) super.getOwner();
  }

  /**
   * Returns the exchange rate, denormalized from the stored normalized rate by the stored rate scale.
   */
  public BigDecimal getRate() {
    // The stored rate is normalizedRate x 10^rateScale. For example, normalized 123.4567 with
    // rateScale 2 gives 1.234567.
    BigDecimal workingRate = getOwner().getNormalizedRate();

    // Set the scale to denormalize the exchange rate
    try {
      workingRate = workingRate.scaleByPowerOfTen(-1 * getOwner().getRateScale().intValue());
    } catch (ArithmeticException e) {
      // If the scale overflows, the error is logged and the normalized value is returned
      // unchanged.
      LoggerCategory.CONFIG.error("Problem denormalizing ExchangeRate.Rate with PriceUnits or BaseUnits: " + getOwner(), e);
    }
    return workingRate;
  }

  /**
   * Sets the rate of this exchange rate, intercepting values that are too big for normalization and setting associated data.
   *
   * @param value the new rate
   */
  public void setRate(BigDecimal value) {
    // Market rates can be edited only before their first commit. Rates in custom sets, or with no
    // set, can always be edited.
    if (!getOwner().isNew() && isMarketRates()) {
      throw new IllegalStateException("Cannot edit a market rate after it has been committed.");
    }

    IDataType normalizedDataType = DataTypes.get(ExchangeRate.NORMALIZEDRATE_PROP.get());
    Integer exchangeRatePrecision = normalizedDataType.asConstrainedDataType().getPrecision(null, ExchangeRate.NORMALIZEDRATE_PROP.get());
    Integer exchangeRateScale = normalizedDataType.asConstrainedDataType().getScale(null, ExchangeRate.NORMALIZEDRATE_PROP.get());
    // check to see if the precision is within the max -- if not need to round the value
    if (exchangeRatePrecision != null && value.precision() > exchangeRatePrecision) {
      // Values with more significant digits than the column allows are rounded with the
      // exchange-rate math context first.
      value = value.round(CurrencyUtilInternal.getExchangeRateMathContext());
    }
    // normalize the value by removing the scale from it
    int extraScale = 0;
    if (exchangeRateScale != null) {
      if (value.scale() > exchangeRateScale) {
        // Move the decimal place to the right to be sent into the normalized prop
        extraScale = value.scale() - exchangeRateScale;
        value = value.movePointRight(extraScale);
      } else {
        // Move the decimal place to the right to be sent into the normalized prop
        if (exchangeRatePrecision != null && value.precision() - value.scale() > exchangeRatePrecision - exchangeRateScale) {
          // For example, 12345678.9 has 8 integer digits, so extraScale = 6 - 8 = -2; 123456.789
          // is stored with rateScale -2, and getRate scales it back up by 100.
          extraScale = exchangeRatePrecision - exchangeRateScale - (value.precision() - value.scale());
          value = value.movePointRight(extraScale);
        }
      }
    }

    getOwner().setNormalizedRate(value);
    // rateScale stays 0 when no shift was needed, so getRate returns the stored value as is.
    getOwner().setRateScale(extraScale);
  }

  public ExchangeRate createInverseRate() {
    return CurrencyUtilInternal.createInverseExchangeRate(getOwner());
  }

  public ExchangeRate createNewCustomWithRate(BigDecimal exchangeRate) {
    return CurrencyUtil.createCustomExchangeRateWithSet(exchangeRate, getOwner().getExchangeRateSet().getDescription(), getOwner().getBaseCurrency(), getOwner().getPriceCurrency(), getOwner().getBundle());
  }


  private boolean isMarketRates() {
    // A rate with no set, or whose set has a null flag, counts as not a market rate.
    if (getOwner().getExchangeRateSet() == null) {
      return false;
    } else {
      Boolean isMarketRates = getOwner().getExchangeRateSet().isMarketRates();
      return isMarketRates != null && isMarketRates.booleanValue();
    }
  }
}
