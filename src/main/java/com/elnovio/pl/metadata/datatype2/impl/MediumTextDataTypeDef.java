/*
 * Defines an encryptable medium-text string data type tagged "MediumTextDataType". Unlike
 * LongTextDataTypeDef it is stored through a varchar persistence handler that takes encryption and
 * linguistic settings, and it has no extra logical size validation. Each getter builds a new
 * handler from the inherited settings.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedVarcharPersistenceHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;

public class MediumTextDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef {

  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler() {
    // The logical size comes from the inherited setting; no fixed limit is passed, unlike the
    // long-text type's 65000.
    return new FieldValidatorBasedStringConstraintsHandler( getDataTypeCustomizationName(), getValidator(), getLogicalSize() );
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler() {
    // Varchar storage with encryption, trim-whitespace and linguistic flags taken from the
    // superclass.
    return new FieldValidatorBasedVarcharPersistenceHandler(getDataTypeCustomizationName(), getEncryption(), getTrimWhitespace(), getLinguistic());
  }
  
  @Override
  public IDataTypePresentationHandler getPresentationHandler() {
    return new FieldValidatorBasedPresentationHandler( getDataTypeCustomizationName(), getValidator(), getLogicalSize() );
  }

  @Override
  protected String getDataTypeCustomizationName() {
    // Protected override read by all three handler getters above.
    return "MediumTextDataType";
  }
  
}
