/*
 * Defines a 64-bit whole-number data type. Values are handled as java.lang.Long and stored in a
 * BIGINT JDBC column, with a Long-specific constraints handler and a presentation handler built
 * from the same validator. Apart from these types it is built like IntegerDataTypeDef.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedLongConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.GWJdbcType;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.datatype.impl.SimplePersistenceHandler;
import gw.datatype.impl.SimpleValueHandler;

public class LongDataTypeDef extends FieldValidatorBasedDataTypeDef {
  
  @Override
  public IDataTypeValueHandler getValueHandler() {
    // Long here must stay in step with the BIGINT column and the Long constraints handler below.
    return new SimpleValueHandler( Long.class );
  }
  
  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler() {
    return new FieldValidatorBasedLongConstraintsHandler( null, getValidator() );
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler() {
    // BIGINT holds the full long range; a value such as 3000000000 would not fit a 32-bit INTEGER
    // column.
    return new SimplePersistenceHandler(GWJdbcType.BIGINT);
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler() {
    return new FieldValidatorBasedPresentationHandler( getValidator() );
  }
}
