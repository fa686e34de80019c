/*
 * Defines an encryptable pattern-code string data type with a fixed length of 64. The same LENGTH
 * goes to both the constraints handler and the framework's VarcharPersistenceHandler, so the two
 * stay in step. No customization name is used.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.impl.VarcharPersistenceHandler;

public class PatternCodeDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef {

  /**
   * One constant shared by the constraints and persistence handlers; changing it here changes both
   * at once.
   */
  private static final int LENGTH = 64;
  
  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler() {
    // Null customization name, plus LENGTH after the configured logical size.
    return new FieldValidatorBasedStringConstraintsHandler( null, getValidator(), getLogicalSize(), LENGTH );
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler() {
    // Uses the framework VarcharPersistenceHandler with an explicit length instead of the
    // field-validator-based one.
    return new VarcharPersistenceHandler(getEncryption(), getTrimWhitespace(), getLinguistic(), LENGTH);
  }
  
  @Override
  public IDataTypePresentationHandler getPresentationHandler() {
    return new FieldValidatorBasedPresentationHandler(getValidator(), getLogicalSize());
  }

  @Override
  protected String getDataTypeCustomizationName() {
    // Returns null; the getters above pass null or leave the name out directly.
    return null;
  }
}
