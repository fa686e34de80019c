/*
 * Type-level annotation, allowed once per type, that holds an array of SystemPermissionType values
 * and returns it from getRequiredPermissions. Bootstrap.init() runs when the class initializes.
 */
package gw.xml.ws.annotation;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.IWsiPermissionsAnnotation;
import gw.lang.annotation.AnnotationUsage;
import gw.lang.annotation.UsageModifier;
import gw.lang.annotation.UsageTarget;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

import typekey.SystemPermissionType;

@AnnotationUsage(target= UsageTarget.TypeTarget, usageModifier= UsageModifier.One)
public class WsiPermissions implements IWsiPermissionsAnnotation, IGosuClassObject {
  /**
   * The constructor stores the caller's array reference and the getter returns that same
   * reference, so changes made through either are visible to both.
   */
  SystemPermissionType[] _permissions;;

  static {
    Bootstrap.init();
  }

  public WsiPermissions(SystemPermissionType[] permissions) {
    _permissions = permissions;
  }

  @Override
  public SystemPermissionType[] getRequiredPermissions() {
    return _permissions;
  }


  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
