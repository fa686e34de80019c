/*
 * Type-level annotation object that holds the system permission types a caller needs, returned
 * through the permissions-annotation interface; at most one may be put on a type.
 */
package gw.xml.ws.annotation;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.IWsiPermissionsAnnotation;
import gw.lang.annotation.AnnotationUsage;
import gw.lang.annotation.UsageModifier;
import gw.lang.annotation.UsageTarget;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;

import typekey.SystemPermissionType;

@AnnotationUsage(target=UsageTarget.TypeTarget, usageModifier = UsageModifier.One)
public class WsiPermissions implements IWsiPermissionsAnnotation, IGosuClassObject {
  /**
   * The array reference is stored and returned exactly as passed, with no copy, so later writes to
   * that array show through getRequiredPermissions; null stays null.
   */
  SystemPermissionType[] _permissions;

  static {
    GosuClassPathThing.init();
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
