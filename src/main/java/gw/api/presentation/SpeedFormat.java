/*
 * Presents a value as text without changing it. A String is returned as is, any other non-null
 * value is coerced to a string through the shared coercion manager, and null gives null. Input and
 * read-only formatting run identical steps.
 */
package gw.api.presentation;

import gw.api.validation.IPresentationHandler;
import gw.config.CommonServices;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

public class SpeedFormat implements IPresentationHandler, IGosuClassObject {
  static {
    Bootstrap.init();
  }

  public String formatInput(Object value, Object options) {
    String num;
    Object obj;
    java.lang.String objCasted;
    java.lang.String objStr;
    obj = value;
    objCasted = null;
    if (obj instanceof java.lang.String) {
      objCasted = (java.lang.String)obj;
    } else if (obj != null) {
      objStr = null;
      objStr = CommonServices.getCoercionManager().makeStringFrom(obj);
      objCasted = objStr;
    }
    num = objCasted;
    return num;
  }

  public String formatReadOnly(Object value, Object options) {
    String num;
    Object obj;
    java.lang.String objCasted;
    java.lang.String objStr;
    obj = value;
    objCasted = null;
    if (obj instanceof java.lang.String) {
      objCasted = (java.lang.String)obj;
    } else if (obj != null) {
      objStr = null;
      objStr = CommonServices.getCoercionManager().makeStringFrom(obj);
      objCasted = objStr;
    }
    num = objCasted;
    return num;
  }

  /**
   * Empty prefix and suffix mean nothing is added around the text.
   */
  public String getPrefix(Object value, Object options) {
    return "";
  }

  public String getSuffix(Object value, Object options) {
    return "";
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
