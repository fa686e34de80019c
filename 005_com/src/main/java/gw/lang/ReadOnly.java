/*
 * Gosu annotation class limited to one use per type; initializing the class runs
 * GosuClassPathThing.init() once, and getIntrinsicType reports the instance's Gosu type via
 * GosuRuntimeMethods.
 */
package gw.lang;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.annotation.AnnotationUsage;
import gw.lang.annotation.UsageModifier;
import gw.lang.annotation.UsageTarget;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;

/**
 * An annotation used to specify that a type must never be modified.
 */
@AnnotationUsage( target = UsageTarget.TypeTarget, usageModifier = UsageModifier.One )
public class ReadOnly implements IAnnotation, IGosuClassObject

{
  static
  {
    GosuClassPathThing.init();
  }

  @Override
  public IType getIntrinsicType()
  {
    return GosuRuntimeMethods.getType( this );
  }
}
