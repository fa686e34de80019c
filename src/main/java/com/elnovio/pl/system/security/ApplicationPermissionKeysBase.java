package com.elnovio.pl.system.security;

import gw.lang.reflect.IType;
import gw.util.concurrent.LazyVar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class ApplicationPermissionKeysBase implements ApplicationPermissionKeys {

  protected ApplicationPermissionKeysBase() {}

  protected abstract void initMap(Map childKeysMap);

  /**
   * Built once, on the first get rather than during construction, so initMap sees a fully
   * constructed subclass. The subclass must fill it with IType to PermissionKeys entries.
   */
  private LazyVar<Map> _childKeysMap = new LazyVar<Map>() {
    protected Map init() {
      Map childKeysMap = new HashMap();
      initMap(childKeysMap);
      return childKeysMap;
    }
  };

  public PermissionKeys.PermissionKey getPermissionKey(IType type, String permission) {
    PermissionKeys keys = getPermissionKeysForType(type);
    if (keys == null)
      return null;
    return keys.getKey(permission);

  }

  /**
   * Null passes through, but an object permission key here throws ClassCastException.
   */
  public PermissionKeys.StaticPermissionKey getStaticPermissionKey(IType type, String permission) {
    PermissionKeys.PermissionKey key = getPermissionKey(type, permission);
    return (PermissionKeys.StaticPermissionKey) key;
  }

  /**
   * Returns the cached map itself, so changes to it affect every later lookup.
   */
  public Map getPermissionKeys() {
    return _childKeysMap.get();
  }

  /**
   * Gets the permission keys registered for the type or, failing that, for its nearest supertype that has any.
   * Note - may be null if none are registered along the supertype chain.
   */
  public PermissionKeys getPermissionKeysForType(IType type) {
    PermissionKeys permissionKeys;
    // Tries the type, then each supertype in turn. It stops at the first non-null entry or once
    // the supertype chain runs out.
    for (permissionKeys = null; permissionKeys == null && type != null; permissionKeys = (PermissionKeys) _childKeysMap.get().get(type), type = type.getSupertype()) {
    }
    return permissionKeys;
  }

  /**
   * Returns a map of permission keys keyed by type.
   */
  public Map getPermissionKeysMapByType() {
    // Every key is itself registered, so each type maps to its own entry. A null entry falls back
    // to the nearest supertype's keys.
    Map mapSuperTypePermKeysByType = new HashMap(64);
    Iterator iter = _childKeysMap.get().keySet().iterator();
    while (iter.hasNext()) {
      IType type = (IType) iter.next();
      mapSuperTypePermKeysByType.put(type, getPermissionKeysForType(type));
    }
    return mapSuperTypePermKeysByType;
  }

  public Iterator iterateAllPermissionKeys() {
    return _childKeysMap.get().values().iterator();
  }
}
