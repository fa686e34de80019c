/*
 * Builds the constraints, persistence and presentation handlers for a driver-license string data
 * type from inherited configuration, passing each the same name string.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedVarcharPersistenceHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;

public class DriverLicenseDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef
{
  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    // Constraints and presentation receive identical arguments (name, validator and logical size),
    // while persistence alone receives the storage flags instead.
    return new FieldValidatorBasedStringConstraintsHandler( "DriverLicenseDataType", getValidator(), getLogicalSize());
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    // Each call constructs a new persistence handler from the current encryption, trimming and
    // linguistic settings.
    return new FieldValidatorBasedVarcharPersistenceHandler( "DriverLicenseDataType", getEncryption(), getTrimWhitespace(), getLinguistic());
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new FieldValidatorBasedPresentationHandler( "DriverLicenseDataType", getValidator(), getLogicalSize());
  }
}
