/*
 * Defines a date data type whose values are held as java.util.Date, validated by
 * DateTimeConstraintsHandler, stored by DatePersistenceHandler and shown through a Japanese
 * imperial calendar presentation handler. Each handler getter builds a new handler instance on
 * every call.
 */
package gw.datatype.impl;

import gw.datatype.def.IDataTypeDef;
import gw.datatype.def.IDataTypeDefValidationErrors;
import gw.datatype.handler.IDataTypeConstraintsHandler;
import gw.datatype.handler.IDataTypePersistenceHandler;
import gw.datatype.handler.IDataTypePresentationHandler;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.datatype.presentation.JapaneseImperialCalendarPresentationHandler;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.Date;

import manifold.internal.runtime.Bootstrap;

public class JapaneseImperialDateDataTypeDef implements IDataTypeDef, IGosuClassObject {

  static {
    // Runs once when the class is initialized, before any instance method can be called.
    Bootstrap.init();
  }

  public IDataTypeValueHandler getValueHandler() {
    return new SimpleValueHandler(Date.class);
  }

  public IDataTypeConstraintsHandler getConstraintsHandler() {
    return new DateTimeConstraintsHandler();
  }

  public IDataTypePersistenceHandler getPersistenceHandler() {
    return new DatePersistenceHandler();
  }

  public IDataTypePresentationHandler getPresentationHandler() {
    return new JapaneseImperialCalendarPresentationHandler();
  }

  public void validate(final IPropertyInfo value, final IDataTypeDefValidationErrors errors) {

  }

  public IType getIntrinsicType() {
    // The intrinsic type comes from the Gosu runtime for this instance, not from a fixed class.
    return GosuRuntimeMethods.getType(this);
  }

}
