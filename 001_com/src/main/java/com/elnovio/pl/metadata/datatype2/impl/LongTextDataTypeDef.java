/*
 * Builds the handlers for a string data type that is stored through a CLOB persistence handler
 * instead of a varchar one. The constraints and presentation handlers both take the inherited
 * validator and logical size, and the constraints handler also gets a fixed size of 65000 and no
 * type name. Validation runs the superclass checks first and then the CLOB logical-size check, all
 * into one error collector.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.def.IDataTypeDefValidationErrors;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.impl.ClobPersistenceHandler;
import gw.lang.reflect.IPropertyInfo;

public class LongTextDataTypeDef extends FieldValidatorBasedStringDataTypeDef
{
  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    // A literal, not a setting, so every long text definition passes the same value here, whatever
    // its validator or logical size.
    int size = 65000;
    return new FieldValidatorBasedStringConstraintsHandler( null, getValidator(), getLogicalSize(), size );
  }

  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    return new ClobPersistenceHandler(getTrimWhitespace());
  }

  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new FieldValidatorBasedPresentationHandler( getValidator(), getLogicalSize() );
  }

  public void validate( IPropertyInfo propertyInfo, IDataTypeDefValidationErrors validationErrors )
  {
    super.validate( propertyInfo, validationErrors );
    // Runs after the inherited checks, so a definition can collect errors from both into the same
    // collector.
    ClobDataTypeDefs.validateLogicalSize(getLogicalSize(), validationErrors);
  }
}
