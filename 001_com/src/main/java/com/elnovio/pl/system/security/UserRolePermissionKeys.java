/*
 * Registers create, edit and delete as static permission keys bound to the UserRole type, and
 * serves them from one shared case-insensitive map keyed by name.
 */
package com.elnovio.pl.system.security;

import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

public class UserRolePermissionKeys extends PermissionKeys {
  /**
   * This map must be initialized before the constants below, because their staticKey calls write
   * into it.
   */
  private static Map _keyMap = new CaseInsensitiveHashMap();
  public static final StaticPermissionKey CREATE = staticKey("create");
  public static final StaticPermissionKey EDIT = staticKey("edit");
  public static final StaticPermissionKey DELETE = staticKey("delete");

  public Map<String, PermissionKey> getMap() {
    return _keyMap;
  }

  /**
   * The lookup ignores case, and any other name, "view" included, returns null.
   */
  public PermissionKey getKey(String permission) {
    return (PermissionKey) _keyMap.get(permission);
  }

  public Collection getAllKeys() {
    return _keyMap.values();
  }

  private static StaticPermissionKey staticKey(String permission) {
    StaticPermissionKey key = new StaticPermissionKey(permission, UserRole.TYPE.get());
    _keyMap.put(permission, key);
    return key;
  }

}
