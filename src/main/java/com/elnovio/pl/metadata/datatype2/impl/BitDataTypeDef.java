/*
 * Defines a boolean data type. Values are handled as Boolean, persisted through a plain handler
 * for a JDBC BIT column, and constrained and presented through the field validator handlers, which
 * receive only the validator and no customization name or logical size.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.GWJdbcType;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.datatype.impl.SimplePersistenceHandler;
import gw.datatype.impl.SimpleValueHandler;

public class BitDataTypeDef extends FieldValidatorBasedDataTypeDef {

  public IDataTypeValueHandler getValueHandler() {
    return new SimpleValueHandler(Boolean.class);
  }

  public IDataTypeConstraintsHandler getConstraintsHandler() {
    // The name argument is null here, where the string types pass their customization name, so
    // these constraints depend on the validator alone.
    return new FieldValidatorBasedConstraintsHandler(null, getValidator());
  }

  public IDataTypePersistenceHandler getPersistenceHandler() {
    return new SimplePersistenceHandler(GWJdbcType.BIT);
  }

  public IDataTypePresentationHandler getPresentationHandler() {
    return new FieldValidatorBasedPresentationHandler(getValidator());
  }
}
