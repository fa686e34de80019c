/*
 * Defines a money type whose values are BigDecimal. Constraints come from the money constraints
 * handler given only the validator and no number range; persistence is a decimal handler named
 * "MoneyDataType", and presentation pairs that name with the validator. The non-negative and
 * positive money types build the same handlers except for the range added to constraints.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedMoneyConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.persistence.FieldValidatorBasedDecimalPersistenceHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.datatype.impl.SimpleValueHandler;

import java.math.BigDecimal;

public class MoneyDataTypeDef extends FieldValidatorBasedDataTypeDef
{
  @Override
  public IDataTypeValueHandler getValueHandler()
  {
    return new SimpleValueHandler( BigDecimal.class );
  }

  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    // No range is passed here, unlike the variants that add a NumberRanges constant.
    return new FieldValidatorBasedMoneyConstraintsHandler( getValidator() );
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    // The same name is used by the presentation handler and by both other money types, so renaming
    // means changing all of them.
    return new FieldValidatorBasedDecimalPersistenceHandler( "MoneyDataType" );
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new FieldValidatorBasedPresentationHandler( "MoneyDataType", getValidator() );
  }

}
