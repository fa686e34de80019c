/*
 * Validates exchange-rate decimals by first running the configured field validator for the
 * "ExchangeRateDataType" customization, then applying its own precision and range checks. The same
 * field-validator handler supplies app precision and app scale. It also supplies the floor and
 * ceiling, which the constructor narrows to positive decimals to build one fixed range. Text input
 * is parsed after the format check. Values that already arrive as BigDecimal skip parsing, and in
 * non-strict mode get only a sign check instead of the full range check. Consistency-checker and
 * loader predicates are the field validator's followed by the base class's.
 */
package com.elnovio.pl.metadata.datatype2.constraints;

import com.google.common.collect.Iterables;
import com.elnovio.commons.util.NumberRanges;
import com.elnovio.pl.metadata.datatype2.PLDataTypeException;

import gw.api.locale.DisplayKey;
import gw.api.util.Range;
import gw.datatype.DataTypes;
import gw.datatype.impl.DecimalConstraintsHandlerBase;
import gw.lang.reflect.IPropertyInfo;

import java.math.BigDecimal;

import javax.annotation.Nullable;

public class ExchangeRateConstraintsHandler extends DecimalConstraintsHandlerBase {
  private final FieldValidatorBasedConstraintsHandler _fieldValidatorBasedConstraintsHandler;
  private final Range<BigDecimal> _range;

  public ExchangeRateConstraintsHandler(String validatorOverrideName)
  {
    this(new FieldValidatorBasedConstraintsHandler("ExchangeRateDataType", validatorOverrideName));
  }

  private ExchangeRateConstraintsHandler(FieldValidatorBasedConstraintsHandler fvBasedConstraintsHandler) {
    _fieldValidatorBasedConstraintsHandler = fvBasedConstraintsHandler;
    // The range is computed once here and getRange returns it unchanged. It is the validator's
    // decimal range intersected with POSITIVE_DECIMAL.
    _range = NumberRanges.POSITIVE_DECIMAL.intersect(fvBasedConstraintsHandler.getFieldValidatorInfo().getDecimalRange());
  }

  public void validateUserInput(Object ctx, IPropertyInfo property, String strValue) {
    // The field validator's format check runs first, so its error is reported before any parse,
    // precision or range error.
    _fieldValidatorBasedConstraintsHandler.validateUserInput(ctx, property,strValue);
    final BigDecimal value = parseUserInput(ctx, property, strValue);
    checkExchangeRatePrecision(ctx, property, value);
    checkRange(getRange(ctx, property), property, value);
  }

  public void validateValue(Object ctx, IPropertyInfo property, Object value) {
    _fieldValidatorBasedConstraintsHandler.validateValue(ctx, property, value);
    // A value that is not a BigDecimal fails here with ClassCastException.
    BigDecimal bdValue = (BigDecimal) value;
    checkExchangeRatePrecision(ctx, property, bdValue);
    // In strict mode the full floor/ceiling range applies. Otherwise only checkSign runs, so
    // values outside the validator's floor and ceiling pass here.
    if (DataTypes.isStrict()) {
      checkRange(getRange(ctx, property), property, bdValue);
    } else {
      checkSign(ctx, property, bdValue);
    }
  }

  public Iterable<? extends CharSequence> getConsistencyCheckerPredicates(String columnName) {
    return Iterables.concat(_fieldValidatorBasedConstraintsHandler.getConsistencyCheckerPredicates(columnName),
        super.getConsistencyCheckerPredicates(columnName));
  }

  public Iterable<? extends CharSequence> getLoaderValidationPredicates(String columnName) {
    return Iterables.concat(_fieldValidatorBasedConstraintsHandler.getLoaderValidationPredicates(columnName),
        super.getLoaderValidationPredicates(columnName));
  }

  /**
   * Precision is checked after stripping trailing zeros, so zeros after the point don't count. For
   * example, 1.2500 becomes 1.25, whose precision is 3, and passes an app precision of 4. A null
   * precision skips the check.
   */
  private void checkExchangeRatePrecision(Object ctx, IPropertyInfo property, BigDecimal value) {
    Integer precision = getPrecision(ctx, property);
    if (precision != null) {
      value = value.stripTrailingZeros();
      if (value.precision() > precision) {
        throw new PLDataTypeException(property, value,
            DisplayKey.get("Java.Validation.Field.FieldPrecisionException.Reason", precision),
            new com.elnovio.pl.system.locale.DisplayKey("Java.Validation.Number.ExceedsPrecision").getTag(),
            precision);
      }
    }
  }

  @Override
  public Integer getPrecision(Object ctx, IPropertyInfo property) {
    // This is the UI precision: database precision reduced by the digits the app scale drops from
    // the database scale.
    return _fieldValidatorBasedConstraintsHandler.getFieldValidatorInfo().getAppPrecision();
  }

  @Nullable
  @Override
  public Integer getScale(Object ctx, IPropertyInfo property) {
    // Falls back to the database scale when no app scale is set, and is null when neither is set.
    return _fieldValidatorBasedConstraintsHandler.getFieldValidatorInfo().getAppScale();
  }

  @Override
  public Range<BigDecimal> getRange(Object ctx, IPropertyInfo property) {
    return _range;
  }
}
