/*
 * Money constraints handler that reuses the decimal field-validator handling under the
 * "MoneyDataType" customization. The shorter constructors pass null precision and scale, plus
 * either Range.all() or the given range. getCurrency always returns null, so no currency is fixed
 * for a property.
 */
package com.elnovio.pl.metadata.datatype2.constraints;

import gw.api.util.Range;
import gw.datatype.handler.IMoneyConstraintsHandler;
import gw.lang.reflect.IPropertyInfo;

import java.math.BigDecimal;

import typekey.Currency;

public class FieldValidatorBasedMoneyConstraintsHandler extends FieldValidatorBasedDecimalConstraintsHandler implements IMoneyConstraintsHandler
{
  public FieldValidatorBasedMoneyConstraintsHandler(String validatorOverride, Integer precision, Integer scale, Range<BigDecimal> range)
  {
    super("MoneyDataType", validatorOverride, precision, scale, range);
  }

  public FieldValidatorBasedMoneyConstraintsHandler(String validatorOverride)
  {
    this(validatorOverride, null, null, Range.<BigDecimal>all());
  }

  public FieldValidatorBasedMoneyConstraintsHandler(String validatorOverrideName, Range<BigDecimal> range)
  {
    this(validatorOverrideName, null, null, range);
  }

  public Currency getCurrency(Object ctx, IPropertyInfo property)
  {
    return null;
  }
}
