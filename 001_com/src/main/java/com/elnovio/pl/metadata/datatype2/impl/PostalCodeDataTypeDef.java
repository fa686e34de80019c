/*
 * Builds the three handlers of a postal-code string type, all tagged "PostalCodeDataType". The
 * validator and logical size feed constraints and presentation, and the encryption,
 * whitespace-trim and linguistic flags feed the varchar persistence handler; nothing is cached, so
 * each call reflects current settings.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedVarcharPersistenceHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;

public class PostalCodeDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef
{
  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    return new FieldValidatorBasedStringConstraintsHandler( "PostalCodeDataType", getValidator(), getLogicalSize() );
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    // Keep this name equal to the one in the constraints and presentation handlers.
    return new FieldValidatorBasedVarcharPersistenceHandler( "PostalCodeDataType", getEncryption(),
        getTrimWhitespace(), getLinguistic());
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new FieldValidatorBasedPresentationHandler( "PostalCodeDataType", getValidator(), getLogicalSize() );
  }

}
