/*
 * Defines a varchar string type whose physical size is set through setSize and goes straight to
 * the persistence handler. Constraints and presentation use the logical size when set and the
 * physical size otherwise. Validation adds its own errors after the superclass checks: one for a
 * non-positive size and one for a logical size larger than the physical size.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.def.IDataTypeDefValidationErrors;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.impl.VarcharPersistenceHandler;
import gw.lang.reflect.IPropertyInfo;

public class VarcharDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef
{
  /**
   * Starts at 0, so a definition whose setSize is never called fails the positivity check in
   * validate.
   */
  private int _size;

  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    return new FieldValidatorBasedStringConstraintsHandler(null,
        getValidator(), getApplicationSize());
  }

  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    return new VarcharPersistenceHandler( getEncryption(), getTrimWhitespace(), getLinguistic(), _size );
  }

  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new FieldValidatorBasedPresentationHandler( getValidator(), getApplicationSize() );
  }

  public void validate( IPropertyInfo propertyInfo, IDataTypeDefValidationErrors validationErrors )
  {
    super.validate( propertyInfo, validationErrors );
    // Does not return early, so with size 0 and logical size 10 both errors are added.
    if( _size <= 0 )
    {
      validationErrors.addError( "Size must be positive." );
    }
    Integer logicalSize = getLogicalSize();
    // The null test keeps the unboxing from failing; with size 255, a logical size of 300 adds the
    // error while 255 passes.
    if( logicalSize != null && logicalSize > _size )
    {
      validationErrors.addError( "Logical size cannot be greater than physical size." );
    }
  }

  public int getSize()
  {
    return _size;
  }

  public void setSize( int i )
  {
    _size = i;
  }

  // Logical size if set, otherwise the physical size
  private int getApplicationSize()
  {
    // With _size 255, a logical size of 100 yields 100 and a null one yields 255.
    Integer size = getLogicalSize();
    return size == null ? _size : size;
  }
}
