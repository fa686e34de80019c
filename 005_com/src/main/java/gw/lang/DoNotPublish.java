/*
 * Defines a Gosu annotation class allowed once per method, whose instances report their own Gosu
 * type through the runtime.
 */
package gw.lang;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.annotation.AnnotationUsage;
import gw.lang.annotation.UsageModifier;
import gw.lang.annotation.UsageTarget;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;

@AnnotationUsage( target = UsageTarget.MethodTarget, usageModifier = UsageModifier.One )
public class DoNotPublish implements IAnnotation, IGosuClassObject

{
  static
  {
    GosuClassPathThing.init();
  }

  @Override
  public IType getIntrinsicType()
  {
    // The type is looked up from this instance at call time.
    return GosuRuntimeMethods.getType( this );
  }
}
