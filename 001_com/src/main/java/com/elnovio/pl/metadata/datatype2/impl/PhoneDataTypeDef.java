/*
 * Supplies the three handlers of a phone-number string type, each built fresh per call and tagged
 * with the name "PhoneDataType". Constraints and presentation use the inherited validator and
 * logical size; persistence uses the encryption, trim and linguistic flags.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedVarcharPersistenceHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;

public class PhoneDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef
{
  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    return new FieldValidatorBasedStringConstraintsHandler( "PhoneDataType", getValidator(), getLogicalSize() );
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    // The name string here must match the one given to the other two handlers; a rename needs all
    // three changed.
    return new FieldValidatorBasedVarcharPersistenceHandler( "PhoneDataType",getEncryption(), getTrimWhitespace(), getLinguistic() );
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new FieldValidatorBasedPresentationHandler( "PhoneDataType", getValidator(), getLogicalSize() );
  }

}
