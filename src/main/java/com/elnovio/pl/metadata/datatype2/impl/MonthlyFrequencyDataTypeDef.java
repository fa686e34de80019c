/*
 * Defines an integer data type for a monthly frequency. Values are Integer, stored in an INTEGER
 * column, and limited by the same NumberRanges.POSITIVE_INTEGER range that
 * PositiveIntegerDataTypeDef uses. The presentation handler takes only the validator.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.commons.util.NumberRanges;
import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedIntegerConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.GWJdbcType;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.datatype.impl.SimplePersistenceHandler;
import gw.datatype.impl.SimpleValueHandler;

public class MonthlyFrequencyDataTypeDef extends FieldValidatorBasedDataTypeDef {
  
  @Override
  public IDataTypeValueHandler getValueHandler() {
    // Integer value class, matching the INTEGER column and the integer constraints handler.
    return new SimpleValueHandler( Integer.class );
  }
  
  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler() {
    // Uses the same range constant as PositiveIntegerDataTypeDef, so both types share the same
    // range checks.
    return new FieldValidatorBasedIntegerConstraintsHandler( null, getValidator(), NumberRanges.POSITIVE_INTEGER );
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler() {
    // Stored in a 32-bit INTEGER column.
    return new SimplePersistenceHandler(GWJdbcType.INTEGER);
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler() {
    // Takes no logical size, as is the case for all the numeric types here.
    return new FieldValidatorBasedPresentationHandler( getValidator() );
  }
}
