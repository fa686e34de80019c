package com.elnovio.pl.metadata.datatype2.constraints;

import com.elnovio.pl.metadata.datatype2.fieldvalidator.CustomizableDataTypeNames;

import gw.api.util.Range;
import gw.datatype.impl.CurrencyAmountConstraintsHandlerBase;
import gw.lang.reflect.IPropertyInfo;

import java.math.BigDecimal;

/**
 * Currency amount constraints whose precision and range come from the field validator configured
 * for MoneyDataType, or from the override. The scale comes from the amount's currency.
 */
public class FieldValidatorBasedCurrencyAmountConstraintsHandler extends CurrencyAmountConstraintsHandlerBase
{
  private final FieldValidatorBasedConstraintsHandler _fieldValidatorBasedConstraintsHandler;

  public FieldValidatorBasedCurrencyAmountConstraintsHandler(String currencyProperty, String validatorOverride)
  {
    super(currencyProperty);
    _fieldValidatorBasedConstraintsHandler = new FieldValidatorBasedConstraintsHandler(CustomizableDataTypeNames.MoneyDataType, validatorOverride);
  }

  @Override
  public void validateUserInput(Object ctx, IPropertyInfo property, String strValue)
  {
    // The pattern is checked first, then the base class parses the text with the currency's
    // format and checks scale, precision and range.
    _fieldValidatorBasedConstraintsHandler.validateUserInput(ctx, property, strValue);
    super.validateUserInput(ctx, property, strValue);
  }

  public Integer getPrecision(Object ctx, IPropertyInfo property)
  {
    return _fieldValidatorBasedConstraintsHandler.getFieldValidatorInfo().getAppPrecision();
  }

  public Range<BigDecimal> getRange(Object ctx, IPropertyInfo property)
  {
    return _fieldValidatorBasedConstraintsHandler.getFieldValidatorInfo().getDecimalRange();
  }
}
