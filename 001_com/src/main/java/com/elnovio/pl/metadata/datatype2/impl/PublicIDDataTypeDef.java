/*
 * Describes a String-valued type that implements IDataTypeDef directly instead of extending the
 * validator-based definitions. Its length comes from MetadataDependencies.getPublicIdWidth() on
 * every call and goes to both the constraints handler and a varchar persistence handler whose
 * three flags are fixed at false, true, false. No presentation handler is returned and validate
 * adds no errors.
 */
package com.elnovio.pl.metadata.datatype2.impl;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.metadata.datatype2.constraints.FieldValidatorBasedStringConstraintsHandler;

import gw.datatype.def.IDataTypeDef;
import gw.datatype.def.IDataTypeDefValidationErrors;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.datatype.impl.SimpleValueHandler;
import gw.datatype.impl.VarcharPersistenceHandler;
import gw.lang.reflect.IPropertyInfo;

public class PublicIDDataTypeDef implements IDataTypeDef
{
  public IDataTypeValueHandler getValueHandler()
  {
    return new SimpleValueHandler(String.class);
  }

  public IDataTypeConstraintsHandler getConstraintsHandler()
  {
    // Name, validator and logical size are all null, so only the width reaches this handler.
    return new FieldValidatorBasedStringConstraintsHandler( null, null, null, getLength() );
  }

  public IDataTypePersistenceHandler getPersistenceHandler()
  {
    return new VarcharPersistenceHandler( false, true, false, getLength() );
  }

  public IDataTypePresentationHandler getPresentationHandler()
  {
    // Callers get null here and must handle the lack of a presentation handler.
    return null;
  }

  public void validate( IPropertyInfo propertyInfo, IDataTypeDefValidationErrors validationErrors )
  {
  }

  /**
   * Not cached, so constraints and persistence each read the current width when built.
   */
  private int getLength()
  {
    return MetadataDependencies.getPublicIdWidth();
  }
}
