/*
 * Defines a positive integer data type. Values are Integer, stored in an INTEGER column, and
 * limited by NumberRanges.POSITIVE_INTEGER. It matches NonNegativeIntegerDataTypeDef except for
 * that range, and matches MonthlyFrequencyDataTypeDef entirely.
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

public class PositiveIntegerDataTypeDef extends FieldValidatorBasedDataTypeDef {

  @Override
  public IDataTypeValueHandler getValueHandler() {
    // Integer value class, paired with the INTEGER column below.
    return new SimpleValueHandler( Integer.class );
  }
  
  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler() {
    // POSITIVE_INTEGER is the only difference from the non-negative type's NON_NEGATIVE_INTEGER.
    return new FieldValidatorBasedIntegerConstraintsHandler( null, getValidator(), NumberRanges.POSITIVE_INTEGER );
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler() {
    // 32-bit INTEGER column, the same as the other integer types.
    return new SimplePersistenceHandler( GWJdbcType.INTEGER );
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler() {
    // Presentation uses only the validator; the range is applied in the constraints handler alone.
    return new FieldValidatorBasedPresentationHandler( getValidator() );
  }
}
