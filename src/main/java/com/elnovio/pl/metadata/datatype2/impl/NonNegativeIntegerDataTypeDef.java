/*
 * Defines a non-negative integer data type. It is identical to PositiveIntegerDataTypeDef except
 * that the constraints handler gets NumberRanges.NON_NEGATIVE_INTEGER. Values are Integer and
 * stored in an INTEGER column, and each handler is built fresh from the inherited validator.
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

public class NonNegativeIntegerDataTypeDef extends FieldValidatorBasedDataTypeDef {

  @Override
  public IDataTypeValueHandler getValueHandler() {
    return new SimpleValueHandler( Integer.class );
  }
  
  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler() {
    // This range constant is the only difference from PositiveIntegerDataTypeDef, which passes
    // POSITIVE_INTEGER.
    return new FieldValidatorBasedIntegerConstraintsHandler( null, getValidator(), NumberRanges.NON_NEGATIVE_INTEGER );
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler() {
    // Same INTEGER column as the other integer types, matching the Integer value class above.
    return new SimplePersistenceHandler( GWJdbcType.INTEGER );
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler() {
    // The presentation handler gets only the validator; the range is applied only in the
    // constraints handler.
    return new FieldValidatorBasedPresentationHandler( getValidator() );
  }
}
