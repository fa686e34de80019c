/*
 * Registers create, edit, delete and view as static permission keys bound to the SecurityZone
 * type, and serves them from one shared case-insensitive map keyed by permission name.
 */
package com.elnovio.pl.system.security;

import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

public class SecurityZonePermissionKeys extends PermissionKeys {
  /**
   * Static initializers run in textual order, so this map must be declared above the constants;
   * otherwise staticKey would find it still null.
   */
  private static Map _keyMap = new CaseInsensitiveHashMap();

  public static final StaticPermissionKey CREATE = staticKey("create");
  public static final StaticPermissionKey EDIT = staticKey("edit");
  public static final StaticPermissionKey DELETE = staticKey("delete");
  public static final StaticPermissionKey VIEW = staticKey("view");

  /**
   * The lookup ignores case, so "VIEW" and "view" both return VIEW; a name never registered
   * returns null.
   */
  public PermissionKey getKey(String permission) {
    return (PermissionKey) _keyMap.get(permission);
  }

  public Map<String, PermissionKey> getMap() {
    return _keyMap;
  }

  public Collection getAllKeys() {
    return _keyMap.values();
  }

  private static StaticPermissionKey staticKey(String permission) {
    StaticPermissionKey key = new StaticPermissionKey(permission, SecurityZone.TYPE.get());
    _keyMap.put(permission, key);
    return key;
  }

}
