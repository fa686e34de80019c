/*
 * Gives ExchangeRate entities typed accessors on the retireable bean proxy. The currencies, rate
 * and scale go through the codegen field accessors. The ExchangeRateSet link is read, written and
 * merged through the proxy's getFieldValue, setFieldValue and mergeForeignKeyBean. Each getter
 * casts whatever the proxy returns to the declared type.
 */
package com.elnovio.pl.domain.currency.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.currency.ExchangeRateSet;
import com.elnovio.pl.domain.currency.tl.Currency;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;

import java.math.BigDecimal;

public abstract class ExchangeRateStub
    extends AbstractEditableRetireableBeanProxy
    implements ExchangeRateStubI {


  @Override
  public Currency getBaseCurrency() {
    return (Currency) getFieldValueForCodegen(BASECURRENCY_PROP.get());
  }

  @Override
  public void setBaseCurrency(final Currency value) {
    setFieldValueForCodegen(BASECURRENCY_PROP.get(), value);
  }

  /**
   * Reads the same link property as getExchangeRateSet, but without the extra argument, and casts
   * the result to a Key rather than a bean.
   */
  @Override
  public Key getExchangeRateSetID() {
    return (Key) getFieldValue(EXCHANGERATESET_PROP.get());
  }

  @Override
  public ExchangeRateSet getExchangeRateSet() {
    return (ExchangeRateSet) getFieldValue(EXCHANGERATESET_PROP.get(), true);
  }

  /**
   * Writes with the same true argument that getExchangeRateSet reads with.
   */
  @Override
  public void setExchangeRateSet(final ExchangeRateSet value) {
    setFieldValue(EXCHANGERATESET_PROP.get(), value, true);
  }

  /**
   * Uses mergeForeignKeyBean instead of setFieldValue to bring an imported set into the link.
   */
  @Override
  public void mergeImportedExchangeRateSet(final ExchangeRateSet value) {
    mergeForeignKeyBean(EXCHANGERATESET_PROP.get(), value);
  }

  @Override
  public Integer getLoadCommandID() {
    return (Integer) getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
  }

  public void setLoadCommandID(final Integer value) {
    setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), value);
  }

  @Override
  public BigDecimal getNormalizedRate() {
    return (BigDecimal) getFieldValueForCodegen(NORMALIZEDRATE_PROP.get());
  }

  @Override
  public void setNormalizedRate(final BigDecimal value) {
    setFieldValueForCodegen(NORMALIZEDRATE_PROP.get(), value);
  }

  @Override
  public Currency getPriceCurrency() {
    return (Currency) getFieldValueForCodegen(PRICECURRENCY_PROP.get());
  }

  @Override
  public void setPriceCurrency(final Currency value) {
    setFieldValueForCodegen(PRICECURRENCY_PROP.get(), value);
  }

  @Override
  public Integer getRateScale() {
    return (Integer) getFieldValueForCodegen(RATESCALE_PROP.get());
  }

  @Override
  public void setRateScale(final Integer value) {
    setFieldValueForCodegen(RATESCALE_PROP.get(), value);
  }
}
