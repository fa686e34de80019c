/*
 * Defines the permission keys for roles: view, edit and delete as optional-object keys and create
 * as a static key. Each is bound to the Role type and registered in a shared case-insensitive map
 * that the three accessors read.
 */
package com.elnovio.pl.system.security;

import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

/**
 * A Object level permission key definition template for defining the role permission
 *
 */
public class RolePermissionKeys extends PermissionKeys {

  /**
   * Must stay above the key constants, because static initializers run in text order and the
   * factories put each key into this map.
   */
  private static Map _keyMap = new CaseInsensitiveHashMap();

  public Map<String, PermissionKey> getMap() {
    return RolePermissionKeys._keyMap;
  }

  /**
   * Matching ignores case, so getKey("Edit") returns the EDIT key.
   */
  public PermissionKey getKey(String permission) {
    return (PermissionKey) RolePermissionKeys._keyMap.get(permission);
  }

  public Collection getAllKeys() {
    return RolePermissionKeys._keyMap.values();
  }

  public static final PermissionKeys.OptionalObjectPermissionKey VIEW = optionalObjectKey("view");
  public static final PermissionKeys.StaticPermissionKey CREATE = staticKey("create");
  public static final PermissionKeys.OptionalObjectPermissionKey EDIT = optionalObjectKey("edit");
  public static final PermissionKeys.OptionalObjectPermissionKey DELETE = optionalObjectKey("delete");

  private static StaticPermissionKey staticKey(String permission) {
    StaticPermissionKey key = new StaticPermissionKey(permission, Role.TYPE.get());
    _keyMap.put(permission, key);
    return key;
  }

  protected static PermissionKeys.OptionalObjectPermissionKey optionalObjectKey(String permission) {
    PermissionKeys.OptionalObjectPermissionKey key = new PermissionKeys.OptionalObjectPermissionKey(permission, Role.TYPE.get());
    _keyMap.put(permission, key);
    return key;
  }
}
