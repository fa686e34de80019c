/*
 * Defines static create, edit and delete permission keys bound to the RolePrivilege type.
 * staticKey registers each one in this class's own case-insensitive map.
 */
package com.elnovio.pl.system.security;

import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

/**
 * A permission key definition template for defining the role privilege permission
 *
 */
public class RolePrivilegePermissionKeys extends PermissionKeys {

  /**
   * Declared before the key constants so the map exists when their initializers call staticKey.
   */
  private static Map _keyMap = new CaseInsensitiveHashMap();

  public Map<String, PermissionKey> getMap() {
    return RolePrivilegePermissionKeys._keyMap;
  }

  /**
   * Looks up by name ignoring case, so getKey("DELETE") yields the DELETE key.
   */
  public PermissionKey getKey(String permission) {
    return (PermissionKey) RolePrivilegePermissionKeys._keyMap.get(permission);
  }

  public Collection getAllKeys() {
    return RolePrivilegePermissionKeys._keyMap.values();
  }

  // Displayed Permission Keys
  public static final PermissionKeys.StaticPermissionKey CREATE = staticKey("create");
  public static final PermissionKeys.StaticPermissionKey EDIT = staticKey("edit");
  public static final PermissionKeys.StaticPermissionKey DELETE = staticKey("delete");

  private static StaticPermissionKey staticKey(String permission) {
    StaticPermissionKey key = new StaticPermissionKey(permission, RolePrivilege.TYPE.get());
    _keyMap.put(permission, key);
    return key;
  }
}
