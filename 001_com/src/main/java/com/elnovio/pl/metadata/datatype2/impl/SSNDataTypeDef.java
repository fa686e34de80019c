/*
 * Supplies the handlers of a social-security-number string type, each tagged "SSNDataType" and
 * created anew on every call. Constraints and presentation receive the inherited validator and
 * logical size, while persistence receives the encryption, trim and linguistic flags, so
 * encryption is configured on the definition, not here.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedVarcharPersistenceHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;

public class SSNDataTypeDef extends FieldValidatorBasedEncryptableStringDataTypeDef
{
  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    return new FieldValidatorBasedStringConstraintsHandler( "SSNDataType", getValidator(), getLogicalSize() );
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    // Uses the same name string as the other two handlers; renaming needs all three changed
    // together.
    return new FieldValidatorBasedVarcharPersistenceHandler( "SSNDataType", getEncryption(), getTrimWhitespace(), getLinguistic() );
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new FieldValidatorBasedPresentationHandler( "SSNDataType", getValidator(), getLogicalSize() );
  }
}
