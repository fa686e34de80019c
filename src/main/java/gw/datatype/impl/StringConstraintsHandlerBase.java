/*
 * Checks string values against an optional maximum length that subclasses supply through
 * getLength. The same check covers raw user input and values that are already typed, and this base
 * adds no consistency-checker or loader predicates.
 */
package gw.datatype.impl;

import com.elnovio.pl.metadata.datatype2.PLDataTypeException;

import gw.api.locale.DisplayKey;
import gw.datatype.handler.IStringConstraintsHandler;
import gw.lang.reflect.IPropertyInfo;

import java.util.Collections;

public abstract class StringConstraintsHandlerBase implements IStringConstraintsHandler
{
  public void validateUserInput( Object ctx, IPropertyInfo property, String strValue )
  {
    validateStringLength( ctx, property, strValue );
  }

  public void validateValue( Object ctx, IPropertyInfo property, Object value )
  {
    validateStringLength( ctx, property, (String)value  );
  }

  /**
   * A null length means there is no limit. With a limit of 10, an 11-character value throws
   * PLDataTypeException carrying a localized reason with both lengths, the field-too-long tag and
   * the limit; a value of exactly 10 characters passes.
   */
  private void validateStringLength( Object ctx, IPropertyInfo property, String value )
  {
    Integer size = getLength(ctx, property);
    if( size != null && value.length() > size )
    {
      throw new PLDataTypeException( property, value,
          DisplayKey.get( "Java.Validation.Field.FieldLengthException.Reason", size, value.length()),
          new com.elnovio.pl.system.locale.DisplayKey( "Java.Validation.FieldTooLong" ).getTag(), size );
    }
  }

  /**
   * Returns empty lists, so this base adds no SQL predicates for the column.
   */
  @Override
  public Iterable<? extends CharSequence> getConsistencyCheckerPredicates( String columnName )
  {
    return Collections.emptyList();
  }

  @Override
  public Iterable<? extends CharSequence> getLoaderValidationPredicates( String columnName )
  {
    return Collections.emptyList();
  }
}
