/*
 * Describes one object-scoped system permission to the Gosu type system as a static boolean method
 * that takes a single Bean. Calling it runs the inner call handler, which asks the current user
 * whether they hold that permission on the given bean. The permission, the one-element parameter
 * array and the handler are all built once in the constructor and then returned unchanged by the
 * getters.
 */
package com.elnovio.pl.system.security;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SystemPermissionMethodInfo extends BaseFeatureInfo implements IMethodInfo {
  private SystemPermissionType _permission;
  private IParameterInfo[] _parameters;
  private IMethodCallHandler _methodCallHandler;

  public SystemPermissionMethodInfo(ISystemPermissionsType intrType, SystemPermissionType permission) {
    super(intrType);
    _permission = permission;
    // The method has exactly one parameter, named "arg" and typed Bean, which matches the single
    // argument that handleCall reads.
    _parameters = new IParameterInfo[]{new PermissionsMethodParameter(intrType)};
    _methodCallHandler = new SystemPermissionMethodCallHandler();
  }

  /**
   * Static, so Gosu code calls it on the permissions type itself without an instance.
   */
  public boolean isStatic() {
    return true;
  }

  /**
   * The permission's code becomes the method name, so a permission with code "foo" is called as
   * foo(bean).
   */
  public String getName() {
    return _permission.getCode();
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

  public SystemPermissionType getPermissionKey() {
    return _permission;
  }

  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
    return Collections.emptyMap();
  }

  private class SystemPermissionMethodCallHandler implements IMethodCallHandler {

    /**
     * The ctx argument is ignored because the method is static, and args[0] is the bean being
     * checked.
     */
    public Object handleCall(Object ctx, Object... args) {
      assert args.length == 1;
      
      UserBase currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
      // With no current user the check answers false instead of asking any user.
      if (currentUser == null) {
        return false;
      }
      
      // Unlike the property form, this passes the bean so the permission is judged against that
      // object.
      return currentUser.hasCustomPermission((Bean) args[0], _permission);
    }
  }

  /**
   * Parameter metadata for the single Bean argument; it belongs to the same owning type as the
   * method.
   */
  private static class PermissionsMethodParameter extends BaseFeatureInfo implements IParameterInfo {
    public PermissionsMethodParameter(ISystemPermissionsType intrType) {
      super(intrType);
    }

    public boolean isStatic() {
      return false;
    }

    public String getName() {
      return "arg";
    }

    public IType getFeatureType() {
      return TypeSystem.get(Bean.class);
    }

    public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
      return Collections.emptyMap();
    }
  }
}
