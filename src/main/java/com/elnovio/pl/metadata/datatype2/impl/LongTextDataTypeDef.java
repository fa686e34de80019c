package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.def.IDataTypeDefValidationErrors;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.impl.ClobPersistenceHandler;
import gw.lang.reflect.IPropertyInfo;

public class LongTextDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef {

  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler() {
    // Unlike TextDataTypeDef, this passes 65000 as an extra argument to the string constraints
    // handler, next to the validator and logical size.
    return new FieldValidatorBasedStringConstraintsHandler(null, getValidator(), getLogicalSize(), Integer.valueOf(65000));
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler() {
    // CLOB storage; the encryption and whitespace-trimming settings are handed to the persistence
    // handler as they are.
    return new ClobPersistenceHandler(getEncryption(), getTrimWhitespace());
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler() {
    return new FieldValidatorBasedPresentationHandler(getValidator(), getLogicalSize());
  }

  @Override
  public void validate(IPropertyInfo property, IDataTypeDefValidationErrors errors) {
    // Superclass checks run first, then the CLOB logical size check adds to the same error list.
    super.validate(property,errors);
    ClobDataTypeDefs.validateLogicalSize(getLogicalSize(),errors);
  }

  /**
   * Returns the name of the base data type customization if it exists. If no customization for the
   * data type exists, <code>null</code> should be returned
   *
   * @return name of the data type customization
   */
  @Override
  protected String getDataTypeCustomizationName() {
    return null;
  }

}
