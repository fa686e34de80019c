package com.elnovio.pl.metadata.datatype2.impl;

import gw.datatype.def.IDataTypeDef;
import gw.datatype.def.IDataTypeDefValidationErrors;
import gw.lang.reflect.IPropertyInfo;

/**
 * Base of the data type definitions whose checks and formats come from a field validator: the
 * validator parameter names one, overriding the one the data type's customization gives.
 */
public abstract class FieldValidatorBasedDataTypeDef implements IDataTypeDef
{
  private String _validator;

  public String getValidator()
  {
    return _validator;
  }

  public void setValidator( String validator )
  {
    _validator = validator;
  }

  /**
   * The name of the data type's customization in the field validator definitions, or null when the
   * definition has none.
   */
  protected String getDataTypeCustomizationName()
  {
    return null;
  }

  /**
   * The validator parameter needs no check of its own; subclasses add the checks of their
   * parameters after calling this.
   */
  public void validate( IPropertyInfo property, IDataTypeDefValidationErrors errors )
  {
  }
}
