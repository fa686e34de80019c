package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.def.IDataTypeDefValidationErrors;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.impl.ClobPersistenceHandler;
import gw.lang.reflect.IPropertyInfo;

public class TextDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef {

  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler() {
    // Unlike LongTextDataTypeDef, no fourth size argument is passed, only the validator and
    // logical size.
    return new FieldValidatorBasedStringConstraintsHandler(null, getValidator(), getLogicalSize());
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler() {
    // This is the same CLOB persistence handler, built from the same arguments, that
    // LongTextDataTypeDef uses.
    return new ClobPersistenceHandler(getEncryption(), getTrimWhitespace());
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler() {
    return new FieldValidatorBasedPresentationHandler(getValidator(), getLogicalSize());
  }

  @Override
  public void validate(IPropertyInfo property, IDataTypeDefValidationErrors errors) {
    // Superclass validation runs before the CLOB logical size check, and both report into the same
    // errors.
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
