/*
 * Date presentation handler that always reports the Japanese imperial display calendar and a
 * pattern presentation type. It supplies neither a display format nor a Gosu presentation handler,
 * returning null for both. None of its getters looks at the context object or the property, so
 * every field it is attached to gets the same answers.
 */
package gw.datatype.presentation;

import gw.api.validation.PresentationType;
import gw.datatype.DisplayCalendar;
import gw.datatype.handler.IDatePresentationHandler;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

public class JapaneseImperialCalendarPresentationHandler implements IDatePresentationHandler, IGosuClassObject {

  static {
    Bootstrap.init();
  }
  
  public gw.datatype.DisplayCalendar getCalendar(java.lang.Object ctx, gw.lang.reflect.IPropertyInfo prop) {
    return DisplayCalendar.JAPANESEIMPERIAL;  
  }

  public IType getIntrinsicType () {
    return GosuRuntimeMethods.getType(this);
  }

  
  public java.lang.String getDisplayFormat (java.lang.Object ctx,gw.lang.reflect.IPropertyInfo prop) {
    // Returns null for every context and property. No format string comes from this handler.
    return null;
  }

  public gw.api.validation.IPresentationHandler getGosuPresentationHandler (java.lang.Object ctx,gw.lang.reflect.IPropertyInfo prop) {
    return null;
  }

  public gw.api.validation.PresentationType getPresentationType (java.lang.Object ctx,gw.lang.reflect.IPropertyInfo prop) {
    return PresentationType.PATTERN;
  }
  
}
