/*
 * Defines an integer data type that matches IntegerDataTypeDef in value, constraints and
 * persistence handling: Integer values, an INTEGER column and a constraints handler with no range.
 * It differs only in having no presentation handler.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedIntegerConstraintsHandler;

import gw.datatype.GWJdbcType;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.datatype.impl.SimplePersistenceHandler;
import gw.datatype.impl.SimpleValueHandler;

public class LockingColumnDataTypeDef extends FieldValidatorBasedDataTypeDef {
  
  @Override
  public IDataTypeValueHandler getValueHandler() {
    return new SimpleValueHandler( Integer.class );
  }
  
  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler() {
    // Same range-free integer constraints as the plain integer type, with a null customization
    // name.
    return new FieldValidatorBasedIntegerConstraintsHandler( null, getValidator() );
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler() {
    return new SimplePersistenceHandler(GWJdbcType.INTEGER);
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler() {
    // Returns null, so this type has no presentation handler; every other type in this group
    // returns one.
    return null;
  }
}
