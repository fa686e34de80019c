/*
 * Builds the handlers for a string type stored through a CLOB persistence handler that takes only
 * the whitespace-trim flag. Constraints and presentation use the validator and logical size with
 * no type name and no fixed size. Validation runs the superclass checks and then the CLOB
 * logical-size check into the same error collector.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;
import com.elnovio.pl.metadata.datatype2.presentation.FieldValidatorBasedPresentationHandler;

import gw.datatype.def.IDataTypeDefValidationErrors;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.impl.ClobPersistenceHandler;
import gw.lang.reflect.IPropertyInfo;

public class TextDataTypeDef extends FieldValidatorBasedStringDataTypeDef
{
  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
     // Unlike the long text type, no fixed size is passed, so the logical size is the only size
     // this handler receives.
     return new FieldValidatorBasedStringConstraintsHandler( null, getValidator(), getLogicalSize() );
  }

  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    return new ClobPersistenceHandler(getTrimWhitespace());
  }

  public IDataTypePresentationHandler getPresentationHandler()
  {
    return new FieldValidatorBasedPresentationHandler( getValidator(), getLogicalSize() );
  }

  public void validate( IPropertyInfo propertyInfo, IDataTypeDefValidationErrors validationErrors )
  {
    super.validate( propertyInfo, validationErrors );
    // Placed after the superclass call, so any errors it adds follow the inherited ones.
    ClobDataTypeDefs.validateLogicalSize(getLogicalSize(), validationErrors);
  }
}
