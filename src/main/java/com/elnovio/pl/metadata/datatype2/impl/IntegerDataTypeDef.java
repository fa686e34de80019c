/*
 * Defines a plain integer data type. Values are handled as java.lang.Integer and stored in an
 * INTEGER JDBC column, and the constraints handler gets only the validator with no range. Each
 * handler is built on each call from whatever getValidator returns at that moment.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedIntegerConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.GWJdbcType;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.datatype.impl.SimplePersistenceHandler;
import gw.datatype.impl.SimpleValueHandler;

public class IntegerDataTypeDef extends FieldValidatorBasedDataTypeDef {
  
  @Override
  public IDataTypeValueHandler getValueHandler() {
    return new SimpleValueHandler( Integer.class );
  }
  
  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler() {
    // No range argument and a null customization name, unlike the positive, non-negative and
    // percentage types.
    return new FieldValidatorBasedIntegerConstraintsHandler( null, getValidator() );
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler() {
    // INTEGER pairs with the Integer value class above; LongDataTypeDef pairs Long with BIGINT
    // instead.
    return new SimplePersistenceHandler(GWJdbcType.INTEGER);
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler() {
    return new FieldValidatorBasedPresentationHandler( getValidator() );
  }
}
