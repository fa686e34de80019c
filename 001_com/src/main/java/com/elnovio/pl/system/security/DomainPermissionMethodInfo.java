/*
 * Describes one object permission key as a static method on a domain permissions type, taking a
 * single Object and returning a primitive boolean. A call goes to the inner call handler, which
 * asks the current user whether they hold the key's permission on the passed object. With no
 * current user the answer is false. DomainPermissionsTypeInfo creates one of these for each object
 * permission key.
 */
package com.elnovio.pl.system.security;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DomainPermissionMethodInfo extends BaseFeatureInfo implements IMethodInfo {
  private PermissionKeys.ObjectPermissionKey _permission;
  private IParameterInfo[] _parameters;
  private IMethodCallHandler _methodCallHandler;

  public DomainPermissionMethodInfo(IDomainPermissionsType intrType, PermissionKeys.ObjectPermissionKey permission) {
    super(intrType);
    _permission = permission;
    // There is exactly one parameter, typed Object and named arg, so any object can be passed as
    // the target of the check.
    _parameters = new IParameterInfo[]{new PermissionsMethodParameter(intrType)};
    _methodCallHandler = new DomainPermissionMethodCallHandler();
  }

  public boolean isStatic() {
    return true;
  }

  /**
   * The method is named after the key's permission string, so callers invoke the check by the
   * permission's own name.
   */
  public String getName() {
    return _permission.getPermission();
  }

  public IParameterInfo[] getParameters() {
    return _parameters;
  }

  public IType getReturnType() {
    return IJavaType.pBOOLEAN;
  }

  public IMethodCallHandler getCallHandler() {
    return _methodCallHandler;
  }

  public String getReturnDescription() {
    return "";
  }

  public List<IExceptionInfo> getExceptions() {
    return Collections.emptyList();
  }

  public PermissionKeys.ObjectPermissionKey getPermissionKey() {
    return _permission;
  }

  @Override
  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
    return Collections.emptyMap();
  }

  private class DomainPermissionMethodCallHandler implements IMethodCallHandler {
    public Object handleCall(Object ctx, Object... args) {
      // The single argument is the object the permission is checked against. This is enforced only
      // when assertions are enabled.
      assert args.length == 1;
      UserBase currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
      // No logged-in user yields false instead of an exception or a lookup.
      if (currentUser == null) {
        return Boolean.FALSE;
      } else {
        return currentUser.hasPermission(args[0], _permission);
      }
    }
  }

  private static class PermissionsMethodParameter extends BaseFeatureInfo implements IParameterInfo {
    public PermissionsMethodParameter(IDomainPermissionsType intrType) {
      super(intrType);
    }

    public boolean isStatic() {
      return false;
    }

    public String getName() {
      return "arg";
    }

    public IType getFeatureType() {
      return IJavaType.OBJECT;
    }

    public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
      return Collections.emptyMap();
    }
  }
}
