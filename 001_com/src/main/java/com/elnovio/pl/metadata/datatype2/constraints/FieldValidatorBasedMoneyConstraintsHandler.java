/*
 * Builds a money constraints handler from the MoneyDataType field validator configuration, with no
 * currency of its own.
 */
package com.elnovio.pl.metadata.datatype2.constraints;

import com.elnovio.pl.domain.currency.tl.Currency;
import com.elnovio.pl.metadata.datatype2.fieldvalidator.CustomizableDataTypeNames;

import gw.api.util.Range;
import gw.datatype.handler.IMoneyConstraintsHandler;
import gw.lang.reflect.IPropertyInfo;

import java.math.BigDecimal;

/**
 * Constraints handler for MoneyDataType
 */
public class FieldValidatorBasedMoneyConstraintsHandler extends FieldValidatorBasedDecimalConstraintsHandler implements IMoneyConstraintsHandler
{
  public FieldValidatorBasedMoneyConstraintsHandler(String validatorOverride)
  {
    super(CustomizableDataTypeNames.MoneyDataType, validatorOverride);
  }

  /**
   * The given range is later merged with the validator's floor and ceiling by the decimal
   * superclass.
   */
  public FieldValidatorBasedMoneyConstraintsHandler(String validatorOverrideName, Range<BigDecimal> range)
  {
    super(CustomizableDataTypeNames.MoneyDataType, validatorOverrideName, range);
  }

  /**
   * Every context and property gets null, so this handler never ties a value to a currency.
   */
  public Currency getCurrency(Object ctx, IPropertyInfo property)
  {
    return null;
  }
}
