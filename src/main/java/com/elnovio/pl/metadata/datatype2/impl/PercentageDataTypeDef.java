/*
 * Defines a whole-number percentage data type. Values are Integer and stored in an INTEGER column.
 * The constraints handler gets an inclusive 0 to 100 range, so a fraction such as 12.5 cannot be
 * held at all.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedIntegerConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.api.util.Range;
import gw.datatype.GWJdbcType;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.datatype.impl.SimplePersistenceHandler;
import gw.datatype.impl.SimpleValueHandler;

public class PercentageDataTypeDef extends FieldValidatorBasedDataTypeDef {
  
  @Override
  public IDataTypeValueHandler getValueHandler() {
    return new SimpleValueHandler( Integer.class );
  }
  
  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler() {
    // Range.closed includes both ends: 0 and 100 are inside the range, while -1 and 101 fall
    // outside it.
    return new FieldValidatorBasedIntegerConstraintsHandler( null, getValidator(), Range.closed( 0, 100 ) );
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler() {
    // INTEGER column, matching the Integer value class above.
    return new SimplePersistenceHandler(GWJdbcType.INTEGER);
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler() {
    // The presentation handler gets only the validator, not the range.
    return new FieldValidatorBasedPresentationHandler( getValidator() );
  }
}
