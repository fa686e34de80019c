/*
 * Adds a field validator's checks and database predicates to the base string constraints, and
 * fixes the base class's maximum length once, at construction. The public constructors build the
 * validator delegate. The private one reads the delegate's length for the super call and also
 * keeps the delegate. Each validate method and each predicate getter runs the delegate's part
 * first, then the base class's.
 */
package com.elnovio.pl.metadata.datatype2.constraints;

import com.google.common.collect.Iterables;

import gw.datatype.impl.StringConstraintsHandler;
import gw.lang.reflect.IPropertyInfo;

/**
 * String constraints from a field validator: the validator's pattern, and a maximum length taken
 * from the length override, else from the validator, and never above the column length if one is
 * given.
 */
public class FieldValidatorBasedStringConstraintsHandler extends StringConstraintsHandler
{
  private final FieldValidatorBasedConstraintsHandler _fieldValidatorBasedConstraintsHandler;

  public FieldValidatorBasedStringConstraintsHandler( String dataTypeName, String validatorOverride, Integer lengthOverride )
  {
    // A null column length leaves the override or the validator's length as the only limit.
    this( dataTypeName, validatorOverride, lengthOverride, null );
  }

  public FieldValidatorBasedStringConstraintsHandler( String dataTypeName, String validatorOverride, Integer lengthOverride, Integer columnLength )
  {
    this( new FieldValidatorBasedConstraintsHandler( dataTypeName, validatorOverride, lengthOverride ), columnLength );
  }

  /**
   * The delegate comes in as a parameter because super must run first: if it were created inside
   * the argument list, that same instance could not also be kept in the field.
   */
  private FieldValidatorBasedStringConstraintsHandler( FieldValidatorBasedConstraintsHandler fvConstraintsHandler, Integer columnLength )
  {
    super( shorter( fvConstraintsHandler.getFieldValidatorInfo().getLength(), columnLength ) );
    _fieldValidatorBasedConstraintsHandler = fvConstraintsHandler;
  }

  /**
   * The smaller of two lengths, where null means no limit.
   */
  private static Integer shorter( Integer length, Integer columnLength )
  {
    // For example, 40 and 30 give 30, null and 30 give 30, 40 and null give 40, and two nulls give
    // no limit.
    if( length == null )
    {
      return columnLength;
    }
    return columnLength == null ? length : Integer.valueOf( Math.min( length, columnLength ) );
  }

  @Override
  public void validateUserInput( Object ctx, IPropertyInfo property, String strValue )
  {
    _fieldValidatorBasedConstraintsHandler.validateUserInput( ctx, property, strValue );
    super.validateUserInput( ctx, property, strValue );
  }

  @Override
  public void validateValue( Object ctx, IPropertyInfo property, Object value )
  {
    _fieldValidatorBasedConstraintsHandler.validateValue( ctx, property, value );
    super.validateValue( ctx, property, value );
  }

  @Override
  public Iterable<? extends CharSequence> getConsistencyCheckerPredicates( String columnName )
  {
    // Iterables.concat returns a lazy view, so the delegate's predicates come first, and both
    // sources are read only when the result is iterated.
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
