/*
 * Supplies the constraints, persistence and presentation handlers for a string type, each tagged
 * with the name "MediumTextDataType". Every call builds a new handler from the definition's
 * current validator, logical size, encryption, whitespace-trim and linguistic settings, so a
 * changed setting shows up in handlers made afterwards.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedVarcharPersistenceHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;

public class MediumTextDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef
{
  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    return new FieldValidatorBasedStringConstraintsHandler( "MediumTextDataType", getValidator(), getLogicalSize() );
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    // Persistence receives no validator or size, only the name and the three storage flags, so
    // size limits here come from the constraints side.
    return new FieldValidatorBasedVarcharPersistenceHandler( "MediumTextDataType",
        getEncryption(),
        getTrimWhitespace(), 
        getLinguistic());
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new FieldValidatorBasedPresentationHandler( "MediumTextDataType", getValidator(), getLogicalSize() );
  }

}
