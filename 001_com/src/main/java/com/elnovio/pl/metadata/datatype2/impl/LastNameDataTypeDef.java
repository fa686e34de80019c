/*
 * Maps the last-name string data type to three handlers, each created fresh on request and tagged
 * with the same name string.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedVarcharPersistenceHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;

/**
 * Suppresses only the unused-declaration inspection; the class's behavior is unaffected.
 */
@SuppressWarnings( "UnusedDeclaration" )
public class LastNameDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef
{
  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    // Validator and logical size come from inherited configuration and are shared with the
    // presentation handler below, so both handlers are built from one set of values.
    return new FieldValidatorBasedStringConstraintsHandler( "LastNameDataType", getValidator(), getLogicalSize());
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    return new FieldValidatorBasedVarcharPersistenceHandler( "LastNameDataType", getEncryption(), getTrimWhitespace(), getLinguistic());
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new FieldValidatorBasedPresentationHandler( "LastNameDataType", getValidator(), getLogicalSize());
  }
}
