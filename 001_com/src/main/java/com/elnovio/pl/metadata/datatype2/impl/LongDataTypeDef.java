/*
 * Defines a Long data type with a simple value handler for Long, validator-based constraints and
 * presentation handlers, and the library's plain Long persistence handler, each created anew per
 * call.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedLongConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.datatype.impl.LongPersistenceHandler;
import gw.datatype.impl.SimpleValueHandler;

public class LongDataTypeDef extends FieldValidatorBasedDataTypeDef
{
  @Override
  public IDataTypeValueHandler getValueHandler()
  {
    return new SimpleValueHandler( Long.class );
  }

  @Override
  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    // The first argument is null, so the constraints handler receives no name, only the validator.
    return new FieldValidatorBasedLongConstraintsHandler( null, getValidator()  );
  }

  @Override
  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    // Persistence does not use the validator at all.
    return new LongPersistenceHandler();
  }

  @Override
  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new FieldValidatorBasedPresentationHandler( getValidator()  );
  }


}
