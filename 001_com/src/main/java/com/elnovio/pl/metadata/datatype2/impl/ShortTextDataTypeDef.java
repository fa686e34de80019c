/*
 * Defines a string type whose constraints handler and varchar persistence handler both get a fixed
 * length of 255. The validator and logical size go to constraints and presentation, no type name
 * is passed, and persistence also takes the encryption, trim and linguistic flags.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.impl.VarcharPersistenceHandler;

public class ShortTextDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef
{
  /**
   * Shared by constraints and persistence, so one edit changes the value both handlers receive.
   */
  private static final int LENGTH = 255;

  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    return new FieldValidatorBasedStringConstraintsHandler( null, getValidator(), getLogicalSize(), LENGTH );
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    return new VarcharPersistenceHandler( getEncryption(), getTrimWhitespace(), getLinguistic(), LENGTH );
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new FieldValidatorBasedPresentationHandler( getValidator(), getLogicalSize() );
  }
}
