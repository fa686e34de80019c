/*
 * Builds the type information for a domain permissions type from its PermissionKeys, turning each
 * key into properties and methods that scripts can call. Object keys become methods, and optional
 * object keys become both a method and a property. Every other key is cast to a static key and
 * becomes a property. Properties are kept in a list for enumeration and in a case-insensitive map
 * for lookup by name, while methods are found through the FIND helpers. The type offers no
 * constructors and no events.
 */
package com.elnovio.pl.system.security;

import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IEventInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.util.CaseInsensitiveHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DomainPermissionsTypeInfo extends BaseFeatureInfo implements ITypeInfo {
  private List _properties;
  /**
   * Keyed by permission name, ignoring case, so a property lookup matches whatever case the caller
   * uses.
   */
  private CaseInsensitiveHashMap _propertyMap;
  private List _methods;

  public DomainPermissionsTypeInfo(IDomainPermissionsType intrType, PermissionKeys permissionKeys) {
    super(intrType);
    Iterator it = permissionKeys.getAllKeys().iterator();
    _properties = new ArrayList();
    _propertyMap = new CaseInsensitiveHashMap();
    _methods = new ArrayList();

    while (it.hasNext()) {
      PermissionKeys.PermissionKey key = (PermissionKeys.PermissionKey) it.next();
      // Order matters here. A key is first tested as an object key, and only inside that branch as
      // an optional object key, which then also gets a property next to its method.
      if (key instanceof PermissionKeys.ObjectPermissionKey) {
        _methods.add(new DomainPermissionMethodInfo(intrType, (PermissionKeys.ObjectPermissionKey) key));
        if (key instanceof PermissionKeys.OptionalObjectPermissionKey) {
          DomainPermissionPropertyInfo property = new DomainPermissionPropertyInfo(intrType, (PermissionKeys.OptionalObjectPermissionKey) key);
          _properties.add(property);
          _propertyMap.put(property.getName(), property);
        }
      } else {
        DomainPermissionPropertyInfo property = new DomainPermissionPropertyInfo(intrType, (PermissionKeys.StaticPermissionKey) key);
        _properties.add(property);
        _propertyMap.put(property.getName(), property);
      }
    }
  }

  public boolean isStatic() {
    return false;
  }

  public String getName() {
    return getOwnersType().getRelativeName();
  }

  public List<? extends IPropertyInfo> getProperties() {
    return _properties;
  }

  public IPropertyInfo getProperty(CharSequence propName) {
    return (IPropertyInfo) _propertyMap.get(propName);
  }

  public CharSequence getRealPropertyName(CharSequence propName) {
    return ITypeInfo.FIND.findCorrectString(propName, _propertyMap.keySet());
  }

  public List getMethods() {
    return _methods;
  }

  public IMethodInfo getMethod(CharSequence methodName, IType... params) {
    return ITypeInfo.FIND.method(getMethods(), methodName, params);
  }

  public IConstructorInfo getConstructor(IType... params) {
    // There are no constructors, so the callable-constructor search below always runs over an
    // empty list.
    return null;
  }

  public List getConstructors() {
    return Collections.EMPTY_LIST;
  }

  public IMethodInfo getCallableMethod(CharSequence strMethod, IType... params) {
    return ITypeInfo.FIND.callableMethod(getMethods(), strMethod, params);
  }

  public IConstructorInfo getCallableConstructor(IType... params) {
    return ITypeInfo.FIND.callableConstructor(getConstructors(), params);
  }

  public List getEvents() {
    return Collections.EMPTY_LIST;
  }

  public IEventInfo getEvent(CharSequence strEvent) {
    return null;
  }

  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
    return Collections.emptyMap();
  }
}
