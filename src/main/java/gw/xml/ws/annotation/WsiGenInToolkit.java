/*
 * Stateless marker annotation, allowed once per type, whose only method reports its own Gosu type.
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
public class WsiGenInToolkit implements IAnnotation, IGosuClassObject {
  static {
    // Runs once when the class initializes, before any instance can be built.
    Bootstrap.init();
  }

  public IType getIntrinsicType() {
    // Asks the Gosu runtime for this object's type.
    return GosuRuntimeMethods.getType(this);
  }
}
