/*
 * Validates exchange-rate decimals by pairing a field-validator-backed handler for
 * ExchangeRateDataType with its own precision, range and sign checks on top of
 * DecimalConstraintsHandlerBase. The field validator configuration supplies the pattern, the
 * application precision and scale, and the floor and ceiling. The floor and ceiling are merged
 * with NumberRanges.POSITIVE_DECIMAL once, at construction. Typed user input runs through the
 * pattern check, parsing, the precision check and then the range check. Values set directly get
 * the pattern check, the precision check, and then either the full range check in strict mode or
 * only a sign check otherwise.
 */
package com.elnovio.pl.metadata.datatype2.constraints;

import com.google.common.collect.Iterables;
import com.elnovio.commons.util.NumberRanges;
import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.metadata.datatype2.fieldvalidator.CustomizableDataTypeNames;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.api.util.Range;
import gw.datatype.DataTypes;
import gw.datatype.impl.DecimalConstraintsHandlerBase;
import gw.lang.reflect.IPropertyInfo;

import java.math.BigDecimal;

/**
 * Constraints handler for the ExchangeRateDataType
 */
public class ExchangeRateConstraintsHandler extends DecimalConstraintsHandlerBase
{
  private final FieldValidatorBasedConstraintsHandler _fieldValidatorBasedConstraintsHandler;
  private final Range<BigDecimal> _range;

  /**
   * A null validatorOverrideName leaves the delegate with the validator named by the
   * ExchangeRateDataType customization, if that customization names one.
   */
  public ExchangeRateConstraintsHandler(String validatorOverrideName)
  {
    this(new FieldValidatorBasedConstraintsHandler(CustomizableDataTypeNames.ExchangeRateDataType, validatorOverrideName));
  }

  private ExchangeRateConstraintsHandler(FieldValidatorBasedConstraintsHandler fvBasedConstraintsHandler)
  {
    _fieldValidatorBasedConstraintsHandler = fvBasedConstraintsHandler;
    // The configured floor and ceiling are narrowed to NumberRanges.POSITIVE_DECIMAL, so even a
    // configuration without bounds still limits rates to that range.
    _range = NumberRanges.POSITIVE_DECIMAL.intersect(fvBasedConstraintsHandler.getFieldValidatorInfo().getDecimalRange());
  }

  @Override
  public void validateUserInput(Object ctx, IPropertyInfo property, String strValue)
  {
    // The pattern runs on the raw string before parsing, so badly formatted input fails with the
    // validator's own message rather than a parse error.
    _fieldValidatorBasedConstraintsHandler.validateUserInput(ctx, property, strValue);
    BigDecimal value = parseUserInput(ctx, property, strValue);
    checkExchangeRatePrecision(ctx, property, value);
    checkRange(getRange(ctx, property), property, value);
  }

  @Override
  public void validateValue(Object ctx, IPropertyInfo property, Object value)
  {
    _fieldValidatorBasedConstraintsHandler.validateValue(ctx, property, value);
    // The cast assumes the framework passes a BigDecimal; any other type throws ClassCastException
    // here.
    BigDecimal bdValue = (BigDecimal)value;
    checkExchangeRatePrecision(ctx, property, bdValue);

    // Only strict mode enforces the full intersected range; otherwise checkSign from the base
    // class still rejects values of the wrong sign.
    if (DataTypes.isStrict())
    {
      checkRange(getRange(ctx, property), property, bdValue);
    }
    else
    {
      // When we are not in strict mode, we still should check the sign
      checkSign(ctx, property, bdValue);
    }
  }

  @Override
  public Iterable<? extends CharSequence> getConsistencyCheckerPredicates(String columnName)
  {
    // The delegate's predicates, an empty list in the shown delegate, come first, followed by the
    // base class's decimal predicates.
    return Iterables.concat(_fieldValidatorBasedConstraintsHandler.getConsistencyCheckerPredicates(columnName),
                            super.getConsistencyCheckerPredicates(columnName));
  }

  @Override
  public Iterable<? extends CharSequence> getLoaderValidationPredicates(String columnName)
  {
    return Iterables.concat(_fieldValidatorBasedConstraintsHandler.getLoaderValidationPredicates(columnName),
                            super.getLoaderValidationPredicates(columnName));
  }

  private void checkExchangeRatePrecision(Object ctx, IPropertyInfo property, BigDecimal value)
  {
    // A null application precision skips the check entirely.
    Integer precision = getPrecision(ctx, property);
    if (precision != null)
    {
      // Trailing zeros are stripped so they don't count as digits: with precision 4, 1.2300
      // (precision 5) becomes 1.23 (precision 3) and passes, while 12.345 keeps precision 5 and
      // fails.
      value = value.stripTrailingZeros();
      if (value.precision() > precision.intValue())
      {
        throw new PLDataTypeException(
          property, value,
          PLDisplayKeys.Java_Validation_Field_FieldPrecisionException_Reason.localize(precision),
          PLDisplayKeys.Java_Validation_Number_ExceedsPrecision.getTag(),
          precision);
      }
    }
  }

  @Override
  public Integer getPrecision(Object ctx, IPropertyInfo property)
  {
    // This is the configured database precision reduced by any scale that the application drops,
    // as computed by FieldValidatorInfo.getAppPrecision.
    return _fieldValidatorBasedConstraintsHandler.getFieldValidatorInfo().getAppPrecision();
  }

  @Override
  public Integer getScale(Object ctx, IPropertyInfo property)
  {
    return _fieldValidatorBasedConstraintsHandler.getFieldValidatorInfo().getAppScale();
  }

  @Override
  public Range<BigDecimal> getRange(Object ctx, IPropertyInfo property)
  {
    return _range;
  }
}
