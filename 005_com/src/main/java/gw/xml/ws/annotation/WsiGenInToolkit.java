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
 * N.B.: This class is for internal use only and is not supported in published APIs.
 */
@AnnotationUsage(target=UsageTarget.TypeTarget, usageModifier = UsageModifier.One)
public class WsiGenInToolkit implements IAnnotation, IGosuClassObject {
  static {
    // Runs class path setup once, when this annotation class is first initialized, before any
    // instance exists.
    GosuClassPathThing.init();
  }

  /**
   * Reports the runtime type of this instance.
   */
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
