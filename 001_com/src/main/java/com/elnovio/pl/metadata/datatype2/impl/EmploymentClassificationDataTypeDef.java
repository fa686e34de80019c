/*
 * Returns validator-based constraints and presentation handlers and a varchar persistence handler
 * for the employment-classification string type, each built from inherited settings at call time.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedVarcharPersistenceHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;

public class EmploymentClassificationDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef
{
  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    // Validator and logical size are taken as they stand at this call, so settings applied later
    // only affect handlers requested afterward.
    return new FieldValidatorBasedStringConstraintsHandler( "EmploymentClassificationDataType", getValidator(), getLogicalSize());
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    // Only storage-related settings are passed to persistence; the validator plays no part here.
    return new FieldValidatorBasedVarcharPersistenceHandler( "EmploymentClassificationDataType", getEncryption(), getTrimWhitespace(), getLinguistic());
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new FieldValidatorBasedPresentationHandler( "EmploymentClassificationDataType", getValidator(), getLogicalSize());
  }
}
