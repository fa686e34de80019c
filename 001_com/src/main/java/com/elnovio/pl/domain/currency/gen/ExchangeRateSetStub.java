/*
 * Gives ExchangeRateSet entities typed accessors over the retireable bean proxy. Scalar fields go
 * through getFieldValueForCodegen and setFieldValueForCodegen, using the property objects from
 * ExchangeRateSetStubI. The ExchangeRates array is read with getFieldValue and changed one element
 * at a time, never set as a whole. Each getter casts the stored object to its declared type.
 */
package com.elnovio.pl.domain.currency.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.currency.ExchangeRate;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;

import java.util.Date;

public abstract class ExchangeRateSetStub
    extends AbstractEditableRetireableBeanProxy
    implements ExchangeRateSetStubI {


  @Override
  public String getDescription() {
    return (String) getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  @Override
  public void setDescription(final String value) {
    setFieldValueForCodegen(DESCRIPTION_PROP.get(), value);
  }

  @Override
  public Date getEffectiveDate() {
    return (Date) getFieldValueForCodegen(EFFECTIVEDATE_PROP.get());
  }

  @Override
  public void setEffectiveDate(final Date value) {
    setFieldValueForCodegen(EFFECTIVEDATE_PROP.get(), value);
  }

  @Override
  public ExchangeRate[] getExchangeRates() {
    return (ExchangeRate[]) (ExchangeRate[]) getFieldValue(EXCHANGERATES_PROP.get());
  }

  @Override
  public void addToExchangeRates(final ExchangeRate element) {
    addArrayElement(EXCHANGERATES_PROP.get(), element);
  }

  /**
   * Loads the rate from this bean's bundle by key, then removes it the same way the element
   * overload does.
   */
  @Override
  public void removeFromExchangeRates(final Key elementID) {
    removeArrayElement(EXCHANGERATES_PROP.get(), getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromExchangeRates(final ExchangeRate element) {
    removeArrayElement(EXCHANGERATES_PROP.get(), element);
  }

  @Override
  public Date getExpireDate() {
    return (Date) getFieldValueForCodegen(EXPIREDATE_PROP.get());
  }

  @Override
  public void setExpireDate(final Date value) {
    setFieldValueForCodegen(EXPIREDATE_PROP.get(), value);
  }

  @Override
  public Integer getLoadCommandID() {
    return (Integer) getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
  }

  public void setLoadCommandID(final Integer value) {
    setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), value);
  }

  /**
   * MarketRates is the flag that ExchangeRateDBCheckBuilder compares with 1 and 0 for non-retired
   * sets in its SQL checks.
   */
  @Override
  public Boolean isMarketRates() {
    return (Boolean) getFieldValueForCodegen(MARKETRATES_PROP.get());
  }

  @Override
  public void setMarketRates(final Boolean value) {
    setFieldValueForCodegen(MARKETRATES_PROP.get(), value);
  }

  @Override
  public String getName() {
    return (String) getFieldValueForCodegen(NAME_PROP.get());
  }

  @Override
  public void setName(final String value) {
    setFieldValueForCodegen(NAME_PROP.get(), value);
  }
}
