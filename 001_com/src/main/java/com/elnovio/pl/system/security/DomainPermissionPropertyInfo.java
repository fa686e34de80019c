/*
 * Describes a permission key as a read-only static boolean property on a domain permissions type.
 * Reading the property goes through the inner accessor to the current user's permissions. Static
 * keys use the static-key check, and optional object keys are checked with a null object. With no
 * current user the value is false, and setting the property always throws
 * UnsupportedOperationException.
 */
package com.elnovio.pl.system.security;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IPresentationInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DomainPermissionPropertyInfo extends BaseFeatureInfo implements IPropertyInfo {
  private PermissionKeys.PermissionKey _permission;
  private IPropertyAccessor _propertyAccessor;
  /**
   * True only when the property was built from a StaticPermissionKey. The accessor needs this flag
   * to choose the cast and the check, because _permission is held under the common PermissionKey
   * type.
   */
  private boolean _isStaticPermissionKey;

  public DomainPermissionPropertyInfo(IDomainPermissionsType type, PermissionKeys.StaticPermissionKey permission) {
    super(type);
    _permission = permission;
    _propertyAccessor = new DomainPermissionPropertyAccessor();
    _isStaticPermissionKey = true;
  }

  /**
   * DomainPermissionsTypeInfo also gives optional object keys a method form. This property form
   * lets them be checked without naming an object.
   */
  public DomainPermissionPropertyInfo(IDomainPermissionsType type, PermissionKeys.OptionalObjectPermissionKey permission) {
    super(type);
    _permission = permission;
    _propertyAccessor = new DomainPermissionPropertyAccessor();
    _isStaticPermissionKey = false;
  }

  public boolean isStatic() {
    return true;
  }

  public String getName() {
    return _permission.getPermission();
  }

  public boolean isReadable() {
    return true;
  }

  public boolean isWritable(IType whosAskin) {
    return false;
  }

  public boolean isWritable() {
    return isWritable(null);
  }

  public IPropertyAccessor getAccessor() {
    return _propertyAccessor;
  }

  public IPresentationInfo getPresentationInfo() {
    return IPresentationInfo.Default.GET;
  }

  public IType getFeatureType() {
    return IJavaType.pBOOLEAN;
  }

  public PermissionKeys.PermissionKey getPermissionKey() {
    return _permission;
  }

  @Override
  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
    return Collections.emptyMap();
  }

  private class DomainPermissionPropertyAccessor implements IPropertyAccessor {
    public Object getValue(Object ctx) {
      UserBase currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
      if (currentUser == null) {
        return Boolean.FALSE;
      } else if (_isStaticPermissionKey) {
        return currentUser.hasPermission((PermissionKeys.StaticPermissionKey) _permission);
      } else {
        // Passing null as the object asks whether the user holds the permission without any
        // particular instance.
        return currentUser.hasPermission(null, _permission);
      }
    }

    public void setValue(Object ctx, Object value) {
      throw new UnsupportedOperationException("Domain permission properties can't be set");
    }
  }

}
