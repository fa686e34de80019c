/*
 * Defines the employment classification string data type under the customization name
 * "EmploymentClassificationDataType". Every getter builds a fresh handler. Constraints and
 * presentation use the validator and logical size, and persistence uses the encryption, whitespace
 * trimming and linguistic settings current at the time of the call.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedVarcharPersistenceHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;

public class EmploymentClassificationDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef {

  public IDataTypeConstraintsHandler getConstraintsHandler() {
    return new FieldValidatorBasedStringConstraintsHandler(getDataTypeCustomizationName(), getValidator(), getLogicalSize());
  }

  public IDataTypePersistenceHandler getPersistenceHandler() {
    return new FieldValidatorBasedVarcharPersistenceHandler(getDataTypeCustomizationName(), getEncryption(), getTrimWhitespace(), getLinguistic());
  }

  public IDataTypePresentationHandler getPresentationHandler() {
    return new FieldValidatorBasedPresentationHandler(getDataTypeCustomizationName(), getValidator(), getLogicalSize());
  }

  /**
   * The string base class's validate looks this name up through the field validators loader. A
   * missing customization becomes an error, and a found one caps the logical size at its length.
   */
  protected String getDataTypeCustomizationName() {
    return "EmploymentClassificationDataType";
  }
}
