/*
 * Holds the create, edit and delete permission keys for GroupRegion, each registered by name in a
 * static case-insensitive map that backs all three lookup methods.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.system.security.PermissionKeys;

import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

public class GroupRegionPermissionKeys extends PermissionKeys {

  /**
   * Must stay declared before the key constants, since static initializers run in textual order
   * and staticKey writes into this map.
   */
  private static Map _keyMap = new CaseInsensitiveHashMap();

  // Permission Keys for this entity        
  public static final StaticPermissionKey CREATE = staticKey("create");
  public static final StaticPermissionKey EDIT = staticKey("edit");
  public static final StaticPermissionKey DELETE = staticKey("delete");

  @Override
  public Map<String, PermissionKey> getMap() {
    return _keyMap;
  }

  @Override
  public PermissionKey getKey(String permission) {
    return (PermissionKey) _keyMap.get(permission);
  }

  @Override
  public Collection getAllKeys() {
    return _keyMap.values();
  }

  private static StaticPermissionKey staticKey(String permission) {
    StaticPermissionKey key = new StaticPermissionKey(permission, GroupRegion.TYPE.get());
    _keyMap.put(permission, key);
    return key;
  }

}
