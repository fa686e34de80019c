/*
 * Type-level annotation object with one flag saying whether the external transaction of a
 * webservice call must be checked for duplicates; at most one may be put on a type.
 */
package gw.xml.ws.annotation;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.IAnnotation;
import gw.lang.annotation.AnnotationUsage;
import gw.lang.annotation.UsageModifier;
import gw.lang.annotation.UsageTarget;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;

/**
 * This annotation requests a duplicate check on the external transaction of a webservice call.
 */
@AnnotationUsage(target=UsageTarget.TypeTarget, usageModifier = UsageModifier.One)
public class WsiCheckDuplicateExternalTransaction implements IWsiCheckDuplicateExternalTransaction, IAnnotation,
    IGosuClassObject {
  /**
   * Defaults to true and the no-argument constructor leaves it alone, so using the annotation
   * without an argument means the check is required. The boolean constructor replaces the default,
   * for example false turns the requirement off.
   */
  boolean _required = true;

  static {
    GosuClassPathThing.init();
  }

  public WsiCheckDuplicateExternalTransaction(boolean value) {
    _required = value;
  }

  // Default Constructor for this Annotation
  public WsiCheckDuplicateExternalTransaction() {
   }
  @Override
  public boolean getRequired() {
    return _required;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
