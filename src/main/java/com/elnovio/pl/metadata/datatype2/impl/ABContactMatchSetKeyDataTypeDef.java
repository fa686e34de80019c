/*
 * Provides the ABContactMatchSetKey string data type with its three handlers and also reports a
 * customization name through the protected hook, all using one shared name string.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedVarcharPersistenceHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;

public class ABContactMatchSetKeyDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef
{
  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    // Each call builds a new handler from the inherited validator and logical size.
    return new FieldValidatorBasedStringConstraintsHandler( "ABContactMatchSetKeyDataType", getValidator(), getLogicalSize());
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    return new FieldValidatorBasedVarcharPersistenceHandler( "ABContactMatchSetKeyDataType", getEncryption(), getTrimWhitespace(), getLinguistic());
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new FieldValidatorBasedPresentationHandler( "ABContactMatchSetKeyDataType", getValidator(), getLogicalSize());
  }

  /**
   * Overrides the inherited hook with the same string the handlers use; keep it identical to them
   * when renaming.
   */
  @Override
  protected String getDataTypeCustomizationName()
  {
    return "ABContactMatchSetKeyDataType";
  }
}
