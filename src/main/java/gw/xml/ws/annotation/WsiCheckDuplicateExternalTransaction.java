/*
 * Type-level annotation, allowed once per type, that holds a required flag and returns it from
 * getRequired. Bootstrap.init() runs when the class initializes.
 */
package gw.xml.ws.annotation;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.IAnnotation;
import gw.lang.annotation.AnnotationUsage;
import gw.lang.annotation.UsageModifier;
import gw.lang.annotation.UsageTarget;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

@AnnotationUsage(target= UsageTarget.TypeTarget, usageModifier= UsageModifier.One)
public class WsiCheckDuplicateExternalTransaction implements IWsiCheckDuplicateExternalTransaction, IAnnotation, IGosuClassObject {
  /**
   * The no-argument constructor leaves this at true, and the boolean constructor replaces it.
   */
  boolean _required = true;;

  static {
    Bootstrap.init();
  }

  public WsiCheckDuplicateExternalTransaction(boolean value) {
    _required = value;
  }
  public WsiCheckDuplicateExternalTransaction() {} 

  @Override
  public boolean getRequired() {
    return _required;
  }


  /**
   * Asks the Gosu runtime for this object's own type.
   */
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
