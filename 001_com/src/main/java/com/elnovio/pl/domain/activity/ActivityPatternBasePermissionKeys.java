/*
 * Builds the permission keys for activity patterns and records each one in a shared
 * case-insensitive map, so callers can look them up by name at runtime.
 */
package com.elnovio.pl.domain.activity;

import com.elnovio.pl.system.security.PermissionKeys;

import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

public class ActivityPatternBasePermissionKeys extends PermissionKeys {

  /**
   * Declared before the key constants so the map already exists when their initializers call the
   * factory methods. If it were moved below them, it would still be null at that point.
   */
  private static Map<String, PermissionKey> _keyMap = new CaseInsensitiveHashMap<String, PermissionKey>();

  public static final OptionalObjectPermissionKey VIEW = optionalObjectKey( "view" );
  public static final StaticPermissionKey CREATE = staticKey( "create" );
  public static final OptionalObjectPermissionKey EDIT = optionalObjectKey( "edit" );
  public static final OptionalObjectPermissionKey DELETE = optionalObjectKey( "delete" );

  public PermissionKey getKey(String permission) {
    return _keyMap.get(permission);
  }

  /**
   * Returns the shared static map itself, so any change made through it affects every instance.
   */
  public Map<String, PermissionKey> getMap () {
    return _keyMap;
  }

  public Collection getAllKeys() {
    return _keyMap.values();
  }

  private static StaticPermissionKey staticKey(String permission) {
    StaticPermissionKey key = new StaticPermissionKey(permission, ActivityPatternBase.TYPE.get());
    _keyMap.put(permission, key);
    return key;
  }

  protected static OptionalObjectPermissionKey optionalObjectKey(String permission) {
    OptionalObjectPermissionKey key = new OptionalObjectPermissionKey(permission, ActivityPatternBase.TYPE.get());
    _keyMap.put(permission, key);
    return key;
  }

}
