/*
 * Supplies the three handlers for an address-line string data type, each created on demand from
 * the validator, logical size and storage flags kept by the inherited base class.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedVarcharPersistenceHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;

public class AddressLineDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef
{
  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    return new FieldValidatorBasedStringConstraintsHandler( "AddressLineDataType", getValidator(), getLogicalSize());
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    // Persistence takes only storage options (the encryption setting, whitespace trimming and the
    // linguistic flag) and no validator, so validator changes reach only the constraints and
    // presentation handlers.
    return new FieldValidatorBasedVarcharPersistenceHandler( "AddressLineDataType", getEncryption(), getTrimWhitespace(), getLinguistic());
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new FieldValidatorBasedPresentationHandler( "AddressLineDataType", getValidator(), getLogicalSize());
  }
}
