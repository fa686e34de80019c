/*
 * Adds a field validator's checks to the integer constraints of the base class. Each validation
 * and predicate method asks the wrapped FieldValidatorBasedConstraintsHandler first and then the
 * base class. The range is fixed once, in the constructor, from the given range and the
 * validator's range.
 */
package com.elnovio.pl.metadata.datatype2.constraints;

import com.google.common.collect.Iterables;

import gw.api.util.Range;
import gw.datatype.impl.IntegerConstraintsHandlerBase;
import gw.lang.reflect.IPropertyInfo;

/**
 * Integer constraints from a field validator: the validator's pattern, and the given range narrowed by
 * the validator's floor and ceiling.
 */
public class FieldValidatorBasedIntegerConstraintsHandler extends IntegerConstraintsHandlerBase
{
  /**
   * Built from the same data type name and override as the range, so pattern and range come from
   * one validator.
   */
  private final FieldValidatorBasedConstraintsHandler _fieldValidatorBasedConstraintsHandler;
  private final Range<Integer> _range;

  public FieldValidatorBasedIntegerConstraintsHandler( String dataTypeName, String validatorOverride )
  {
    // With no range of its own, the handler's range is the validator's.
    this( dataTypeName, validatorOverride, Range.<Integer>all() );
  }

  public FieldValidatorBasedIntegerConstraintsHandler( String dataTypeName, String validatorOverride, Range<Integer> range )
  {
    _fieldValidatorBasedConstraintsHandler = new FieldValidatorBasedConstraintsHandler( dataTypeName, validatorOverride );
    // For example, a given range of 0 to 100 and a validator ceiling of 50 leave 0 to 50.
    _range = range.intersect( _fieldValidatorBasedConstraintsHandler.getFieldValidatorInfo().getIntegerRange() );
  }

  /**
   * Ignores the context and property.
   */
  public Range<Integer> getRange( Object ctx, IPropertyInfo property )
  {
    return _range;
  }

  @Override
  public void validateUserInput( Object ctx, IPropertyInfo property, String strValue )
  {
    // The pattern is checked first, then the base class parses the text and checks the range.
    _fieldValidatorBasedConstraintsHandler.validateUserInput( ctx, property, strValue );
    super.validateUserInput( ctx, property, strValue );
  }

  @Override
  public void validateValue( Object ctx, IPropertyInfo property, Object value )
  {
    // A value the validator rejects fails before the base class sees it.
    _fieldValidatorBasedConstraintsHandler.validateValue( ctx, property, value );
    super.validateValue( ctx, property, value );
  }

  @Override
  public Iterable<? extends CharSequence> getConsistencyCheckerPredicates( String columnName )
  {
    // The validator's predicates come first, then the base class's.
    return Iterables.concat( _fieldValidatorBasedConstraintsHandler.getConsistencyCheckerPredicates( columnName ),
                             super.getConsistencyCheckerPredicates( columnName ) );
  }

  @Override
  public Iterable<? extends CharSequence> getLoaderValidationPredicates( String columnName )
  {
    return Iterables.concat( _fieldValidatorBasedConstraintsHandler.getLoaderValidationPredicates( columnName ),
                             super.getLoaderValidationPredicates( columnName ) );
  }
}
