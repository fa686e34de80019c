/*
 * Builds a decimal constraints handler whose precision, scale and range come from the field
 * validator configuration unless the caller supplies them. Each check runs the delegate's pattern
 * validation before the decimal checks of the base class. Predicate lists join the delegate's and
 * the base class's.
 */
package com.elnovio.pl.metadata.datatype2.constraints;

import com.google.common.collect.Iterables;

import gw.api.util.Range;
import gw.datatype.impl.DecimalConstraintsHandler;
import gw.lang.reflect.IPropertyInfo;

import java.math.BigDecimal;

/**
 * A decimal constraints handler that reads its values from the fieldvalidators.xml file
 */
public class FieldValidatorBasedDecimalConstraintsHandler extends DecimalConstraintsHandler
{
  private final FieldValidatorBasedConstraintsHandler _fieldValidatorBasedConstraintsHandler;


  public FieldValidatorBasedDecimalConstraintsHandler(String dataTypeName, String validatorOverride)
  {
    // Range.all() adds no limit, so only the configured floor and ceiling bound the value.
    this(dataTypeName, validatorOverride, Range.<BigDecimal>all());
  }

  public FieldValidatorBasedDecimalConstraintsHandler(String dataTypeName, String validatorOverride, Range<BigDecimal> range)
  {
    this(new FieldValidatorBasedConstraintsHandler(dataTypeName, validatorOverride), null, null, range);
  }

  /**
   * The explicit precision and scale replace the configured ones, and only the validator's pattern
   * and bounds come from configuration.
   */
  public FieldValidatorBasedDecimalConstraintsHandler(String validatorOverride, int precision, int scale)
  {
    this(new FieldValidatorBasedConstraintsHandler(null, validatorOverride), precision, scale, Range.<BigDecimal>all());
  }

  /**
   * A null precision or scale falls back to the field validator's app values.
   */
  public FieldValidatorBasedDecimalConstraintsHandler(String dataTypeName, String validatorOverride, Integer precision, Integer scale, Range<BigDecimal> range)
  {
    this(new FieldValidatorBasedConstraintsHandler(dataTypeName, validatorOverride), precision, scale, range);
  }

  private FieldValidatorBasedDecimalConstraintsHandler(FieldValidatorBasedConstraintsHandler fvConstraintsHandler, Integer precision, Integer scale, Range<BigDecimal> range)
  {
    // A null precision falls back to the application precision: for example a database precision
    // of 10 with scale 4 and app scale 2 gives 8. The caller's range is always merged with the
    // configured bounds, so neither can widen the other.
    super(
        precision == null ? fvConstraintsHandler.getFieldValidatorInfo().getAppPrecision() : precision,
        scale == null ? fvConstraintsHandler.getFieldValidatorInfo().getAppScale() : scale,
        range.intersect(fvConstraintsHandler.getFieldValidatorInfo().getDecimalRange()));

    _fieldValidatorBasedConstraintsHandler = fvConstraintsHandler;
  }

  @Override
  public void validateUserInput(Object ctx, IPropertyInfo property, String strValue)
  {
    _fieldValidatorBasedConstraintsHandler.validateUserInput(ctx, property, strValue);
    // The pattern check comes first, so format errors are reported before parse, precision or
    // range errors.
    super.validateUserInput(ctx, property, strValue);
  }

  @Override
  public void validateValue(Object ctx, IPropertyInfo property, Object value)
  {
    _fieldValidatorBasedConstraintsHandler.validateValue(ctx, property, value);
    // The delegate checks the format of value.toString() only in strict mode, and the base class
    // then applies the decimal rules.
    super.validateValue(ctx, property, value);
  }

  public Iterable<? extends CharSequence> getConsistencyCheckerPredicates(String columnName)
  {
    return Iterables.concat(_fieldValidatorBasedConstraintsHandler.getConsistencyCheckerPredicates(columnName),
                            super.getConsistencyCheckerPredicates(columnName));
  }

  public Iterable<? extends CharSequence> getLoaderValidationPredicates(String columnName)
  {
    return Iterables.concat(_fieldValidatorBasedConstraintsHandler.getLoaderValidationPredicates(columnName),
                            super.getLoaderValidationPredicates(columnName));
  }
}
