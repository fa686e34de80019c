package gw.lang;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.annotation.AnnotationUsage;
import gw.lang.annotation.UsageModifier;
import gw.lang.annotation.UsageTarget;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

/**
 * This annotation indicates to calling programs that this web service is not
 * intended to modify the database.  This annotation, by itself,
 * is not enough to prevent modifying objects.
 */
@AnnotationUsage(target=UsageTarget.TypeTarget, usageModifier=UsageModifier.One)
public class ReadOnly implements IAnnotation, IGosuClassObject
{
  /**
   * This class only marks intent. Nothing in it checks for writes or blocks them.
   */
  static
  {
    Bootstrap.init();
  }

  public IType getIntrinsicType()
  {
    // The type comes from the Gosu runtime rather than from getClass.
    return GosuRuntimeMethods.getType( this );
  }

}
