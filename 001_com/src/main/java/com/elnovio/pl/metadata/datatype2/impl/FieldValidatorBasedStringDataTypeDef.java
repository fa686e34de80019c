/*
 * Holds the shared configuration for string data types (an optional logical size plus trimming and
 * linguistic flags), supplies a String value handler, and adds a positivity check on the logical
 * size to the inherited validation.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import gw.datatype.def.IDataTypeDefValidationErrors;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.datatype.impl.SimpleValueHandler;
import gw.lang.reflect.IPropertyInfo;

public abstract class FieldValidatorBasedStringDataTypeDef extends FieldValidatorBasedDataTypeDef
{
  /**
   * Boxed so null can mean unset; all three fields stay null until their setters are called.
   */
  private Integer _logicalSize;
  private Boolean _trimWhitespace;
  private Boolean _linguistic;

  @Override
  public IDataTypeValueHandler getValueHandler()
  {
    return new SimpleValueHandler( String.class );
  }

  @Override
  public void validate( IPropertyInfo property, IDataTypeDefValidationErrors errors )
  {
    super.validate( property, errors );

    // Example: a size of 0 or -3 adds the error, 1 passes, and null is skipped entirely.
    if ( _logicalSize != null && _logicalSize <= 0 )
    {
      errors.addError( "Logical size must be positive." );
    }
  }

  public Integer getLogicalSize()
  {
    return _logicalSize;
  }

  public Boolean getTrimWhitespace()
  {
    return _trimWhitespace;
  }

  public void setLogicalSize( Integer logicalSize )
  {
    _logicalSize = logicalSize;
  }

  public void setTrimWhitespace( Boolean trimWhitespace )
  {
    _trimWhitespace = trimWhitespace;
  }


  public Boolean getLinguistic()
  {
    return _linguistic;
  }

  public void setLinguistic( Boolean linguistic )
  {
    _linguistic = linguistic;
  }
}
