/*
 * Defines a BigDecimal money type built like the plain money type except that constraints also
 * receive NumberRanges.POSITIVE_DECIMAL. Persistence and presentation reuse the "MoneyDataType"
 * name, so only the constraints handler tells this type apart from the other two money types.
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

public class PositiveMoneyDataTypeDef extends FieldValidatorBasedDataTypeDef
{
  @Override
  public IDataTypeValueHandler getValueHandler()
  {
    return new SimpleValueHandler( BigDecimal.class );
  }

  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    // Swapping this constant for NON_NEGATIVE_DECIMAL would make the handlers match the
    // non-negative money type's.
    return new FieldValidatorBasedMoneyConstraintsHandler( getValidator(), NumberRanges.POSITIVE_DECIMAL );
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    // Shares the plain money name; keep it in step with the other money types when renaming.
    return new FieldValidatorBasedDecimalPersistenceHandler( "MoneyDataType" );
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new FieldValidatorBasedPresentationHandler( "MoneyDataType", getValidator() );
  }

}
