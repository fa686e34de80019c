/*
 * Defines a BigDecimal money type built like the plain money type except that constraints also
 * receive NumberRanges.NON_NEGATIVE_DECIMAL. Persistence and presentation reuse the plain type's
 * "MoneyDataType" name rather than one of their own, and the presentation handler also gets the
 * validator.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.commons.util.NumberRanges;
import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedMoneyConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedDecimalPersistenceHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.datatype.impl.SimpleValueHandler;

import java.math.BigDecimal;

public class NonNegativeMoneyDataTypeDef extends FieldValidatorBasedDataTypeDef
{
  @Override
  public IDataTypeValueHandler getValueHandler()
  {
    return new SimpleValueHandler( BigDecimal.class );
  }

  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    // The range constant is the only thing setting this type apart from the positive money type.
    return new FieldValidatorBasedMoneyConstraintsHandler( getValidator(), NumberRanges.NON_NEGATIVE_DECIMAL );
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    // Uses the plain money name, not a name of its own, so a rename there must be made here too.
    return new FieldValidatorBasedDecimalPersistenceHandler( "MoneyDataType" );
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new FieldValidatorBasedPresentationHandler( "MoneyDataType", getValidator() );
  }

}
