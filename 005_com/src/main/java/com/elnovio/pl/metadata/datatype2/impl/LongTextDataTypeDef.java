/*
 * Defines a long-text string data type whose values go through a CLOB persistence handler instead
 * of a varchar one. Each getter builds a new handler from the inherited validator, logical size
 * and trim-whitespace settings. validate adds a CLOB-specific logical size check after the
 * superclass checks.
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

public class LongTextDataTypeDef extends FieldValidatorBasedStringDataTypeDef {

  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler() {
    // Passes null as the customization name, and the fixed value 65000 as a fourth argument after
    // the configured logical size.
    return new FieldValidatorBasedStringConstraintsHandler(  null, getValidator(), getLogicalSize(), 65000 );
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler() {
    return  new ClobPersistenceHandler(getTrimWhitespace());
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler() {
    return new FieldValidatorBasedPresentationHandler( getValidator(), getLogicalSize() );
  }
  
  @Override
  public void validate( IPropertyInfo prop, IDataTypeDefValidationErrors validationErrors ) {
    super.validate( prop, validationErrors );
    // Runs after super.validate, so errors from both checks collect in the same validationErrors
    // object.
    ClobDataTypeDefs.validateLogicalSize( getLogicalSize(), validationErrors );
  }

  @Override
  protected String getDataTypeCustomizationName() {
    // Returns null; the handlers above pass null or leave the name out instead of calling this.
    return null;
  }
  
}
