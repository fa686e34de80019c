/*
 * Supplies the first-name string data type with constraints, persistence and presentation
 * handlers, constructed per call from the validator, size and storage settings inherited from the
 * encryptable string base.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedVarcharPersistenceHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;

/**
 * The annotation only silences unused-declaration warnings for the class and has no effect at run
 * time.
 */
@SuppressWarnings( "UnusedDeclaration" )
public class FirstNameDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef
{
  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    return new FieldValidatorBasedStringConstraintsHandler( "FirstNameDataType", getValidator(), getLogicalSize());
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    // Persistence gets the storage options but not the validator or logical size.
    return new FieldValidatorBasedVarcharPersistenceHandler( "FirstNameDataType", getEncryption(), getTrimWhitespace(), getLinguistic());
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new FieldValidatorBasedPresentationHandler( "FirstNameDataType", getValidator(), getLogicalSize());
  }
}
