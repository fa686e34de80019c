/*
 * Binds a claim-number string data type to validator-based constraints and presentation handlers
 * and a varchar persistence handler, all keyed by one shared name string.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedVarcharPersistenceHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;

public class ClaimNumberDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef
{
  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    // Constraints and presentation receive the same validator and logical size, so both are built
    // from one configuration; a null logical size is passed through as is.
    return new FieldValidatorBasedStringConstraintsHandler( "ClaimNumberDataType", getValidator(), getLogicalSize());
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    return new FieldValidatorBasedVarcharPersistenceHandler( "ClaimNumberDataType", getEncryption(), getTrimWhitespace(), getLinguistic());
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new FieldValidatorBasedPresentationHandler( "ClaimNumberDataType", getValidator(), getLogicalSize());
  }
}
