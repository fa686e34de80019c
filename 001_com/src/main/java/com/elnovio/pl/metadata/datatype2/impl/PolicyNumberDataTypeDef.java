/*
 * Supplies the constraints, persistence and presentation handlers of a policy-number string type,
 * each carrying the name "PolicyNumberDataType". Constraints and presentation take the inherited
 * validator and logical size, persistence takes the encryption, trim and linguistic flags, and a
 * new handler is created on each call.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedVarcharPersistenceHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;

public class PolicyNumberDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef
{
  
  
  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    return new FieldValidatorBasedStringConstraintsHandler( "PolicyNumberDataType", getValidator(), getLogicalSize() );
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    // Same name as the other two handlers; unlike them it gets no validator or logical size.
    return new FieldValidatorBasedVarcharPersistenceHandler( "PolicyNumberDataType", 
        getEncryption(), getTrimWhitespace(), getLinguistic() );
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new FieldValidatorBasedPresentationHandler( "PolicyNumberDataType", getValidator(), getLogicalSize() );
  }

}
