/*
 * Supplies the credit-card-number string data type with its three handlers, built per call from
 * the inherited validator, logical size and storage options under one shared name.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedVarcharPersistenceHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;

public class CreditCardNumberDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef
{
  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    return new FieldValidatorBasedStringConstraintsHandler( "CreditCardNumberDataType", getValidator(), getLogicalSize());
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    // Storage settings, including the inherited encryption setting, go only to the persistence
    // handler; the constraints and presentation handlers never receive them.
    return new FieldValidatorBasedVarcharPersistenceHandler( "CreditCardNumberDataType", getEncryption(), getTrimWhitespace(), getLinguistic());
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new FieldValidatorBasedPresentationHandler( "CreditCardNumberDataType", getValidator(), getLogicalSize());
  }
}
