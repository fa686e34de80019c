/*
 * Defines a string type whose constraints handler and varchar persistence handler share one fixed
 * length of 64. The validator and logical size drive constraints and presentation, and no type
 * name is passed to any handler, so everything comes from the definition's own settings plus that
 * constant.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.impl.VarcharPersistenceHandler;

public class PatternCodeDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef
{
  /**
   * Given to both the constraints and the persistence handler, so editing it changes both
   * together.
   */
  private static final int LENGTH = 64;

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
