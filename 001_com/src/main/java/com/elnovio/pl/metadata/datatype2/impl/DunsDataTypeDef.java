/*
 * Wires the Duns string data type to its three handlers; the name string given to every handler
 * differs from the class name and must be kept identical in all three calls.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedVarcharPersistenceHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;

public class DunsDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef
{
  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    // A fresh handler per call means handlers returned by repeated calls share no instance;
    // validator and logical size are read from the inherited configuration each time.
    return new FieldValidatorBasedStringConstraintsHandler( "DunAndBradstreetNumberDataType", getValidator(), getLogicalSize());
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    return new FieldValidatorBasedVarcharPersistenceHandler( "DunAndBradstreetNumberDataType", getEncryption(), getTrimWhitespace(), getLinguistic());
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new FieldValidatorBasedPresentationHandler( "DunAndBradstreetNumberDataType", getValidator(), getLogicalSize());
  }
}
