/*
 * Type-level annotation object with one boxed flag, read back through isReduceDBConnections; at
 * most one may be put on a type.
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

@AnnotationUsage(target=UsageTarget.TypeTarget, usageModifier = UsageModifier.One)
public class WsiReduceDBConnections implements IAnnotation, IGosuClassObject {
  /**
   * Boxed rather than primitive, so a null passed to the one-argument constructor is kept and
   * returned as null rather than true or false.
   */
  Boolean _reduceDBConnections = true;

  static {
    GosuClassPathThing.init();
  }

  /**
   * Sets true again, matching the field initialiser, so using the annotation bare means reduce.
   */
  public WsiReduceDBConnections(){
    //Default constructor which is called if the annotation is used without any parameters
    _reduceDBConnections = true;
  }

  public WsiReduceDBConnections(Boolean reduceDB){
    _reduceDBConnections = reduceDB;
  }

  public Boolean isReduceDBConnections() {
    return _reduceDBConnections;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
