/*
 * Type-level annotation, allowed once per type, that holds a boxed Boolean returned by
 * isReduceDBConnections. Bootstrap.init() runs when the class initializes.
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
public class WsiReduceDBConnections implements IAnnotation, IGosuClassObject {
  /**
   * Being a boxed Boolean, this can hold null if null is passed to the one-argument constructor,
   * and the getter then returns null.
   */
  Boolean _reduceDBConnections = true;;

  static {
    Bootstrap.init();
  }

  public WsiReduceDBConnections() {
    // Sets true again, the same value as the field initializer.
    this._reduceDBConnections = true;
  }
  public WsiReduceDBConnections(Boolean reduceDb) {
    this._reduceDBConnections = reduceDb;
  }

  public Boolean isReduceDBConnections() {
    return _reduceDBConnections;
  }


  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
