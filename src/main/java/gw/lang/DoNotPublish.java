/*
 * Annotation that may appear once on a method to flag it as not to be published. Its static block
 * runs Bootstrap.init when the class loads, and getIntrinsicType asks the Gosu runtime for the
 * instance's type.
 */
package gw.lang;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.annotation.AnnotationUsage;
import gw.lang.annotation.UsageModifier;
import gw.lang.annotation.UsageTarget;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

/**
 * An annotation for indicating that a method should not be published.
 **/
@AnnotationUsage(target=UsageTarget.MethodTarget, usageModifier=UsageModifier.One)
public class DoNotPublish implements IAnnotation, IGosuClassObject
{
  static
  {
    Bootstrap.init();
  }

  public IType getIntrinsicType()
  {
    return GosuRuntimeMethods.getType( this );
  }
}
