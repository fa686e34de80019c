/*
 * Formats a value as a hyphen-grouped nine-character string for both input and read-only display.
 * The value is first turned into a string, and only a string of length nine is split into groups,
 * while anything else is passed back unchanged. Both format methods follow the same steps, and the
 * prefix and suffix are fixed text that ignores the value.
 */
package gw.api.presentation;

import gw.api.validation.IPresentationHandler;
import gw.config.CommonServices;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.enhancements.CoreStringEnhancement;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

public class SSNFormat implements IPresentationHandler, IGosuClassObject {
  static {
    Bootstrap.init();
  }

  public String formatInput(Object value, Object options) {
    String ssn;
    Object obj;
    java.lang.String objCasted;
    java.lang.String objStr;
    int len;
    obj = value;
    objCasted = null;
    // A String is used as is, any other non-null value is coerced through the shared coercion
    // manager, and null stays null.
    if (obj instanceof java.lang.String) {
      objCasted = (java.lang.String)obj;
    } else if (obj != null) {
      objStr = null;
      objStr = CommonServices.getCoercionManager().makeStringFrom(obj);
      objCasted = objStr;
    }
    ssn = objCasted;
    // len stays 0 for a null value, so null reaches the unchanged return below and comes back as
    // null.
    len = 0;
    String nonNullSsn;
    if(ssn != null) {
      nonNullSsn = ssn;
      if(nonNullSsn == null) {
        throw new java.lang.NullPointerException();
      }
      len = CoreStringEnhancement.getlength(nonNullSsn);
    }
    // Any length other than nine, including an empty string, returns the string as it stands.
    if (len != 9) {
      return ssn;
    }
    // Groups are the first 3, the next 2 and the remaining 4 characters, so "123456789" becomes
    // "123-45-6789".
    return ssn.substring(0, 3)
            .concat("-")
            .concat(ssn.substring(3, 5))
            .concat("-")
            .concat(ssn.substring(5));
  }

  /**
   * Runs the same conversion and grouping as formatInput, so input and read-only views show the
   * same text.
   */
  public String formatReadOnly(Object value, Object options) {
    String ssn;
    Object obj;
    java.lang.String objCasted;
    java.lang.String objStr;
    int len;
    obj = value;
    objCasted = null;
    if (obj instanceof java.lang.String) {
      objCasted = (java.lang.String)obj;
    } else if (obj != null) {
      objStr = null;
      objStr = CommonServices.getCoercionManager().makeStringFrom(obj);
      objCasted = objStr;
    }
    ssn = objCasted;
    len = 0;
    String nonNullSsn;
    if(ssn != null) {
      nonNullSsn = ssn;
      if(nonNullSsn == null) {
        throw new java.lang.NullPointerException();
      }
      len = CoreStringEnhancement.getlength(nonNullSsn);
    }
    if (len != 9) {
      return ssn;
    }
    return ssn.substring(0, 3)
            .concat("-")
            .concat(ssn.substring(3, 5))
            .concat("-")
            .concat(ssn.substring(5));
  }

  /**
   * The prefix and suffix do not depend on the value or options.
   */
  public String getPrefix(Object value, Object options) {
    return "SSN: ";
  }

  public String getSuffix(Object value, Object options) {
    return " American SSN";
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
