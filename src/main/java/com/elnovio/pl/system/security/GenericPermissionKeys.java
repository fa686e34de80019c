/*
 * The permission key set for one entity type. It is filled through the staticKey, objectKey and
 * optionalObjectKey factories, each of which creates a key bound to that entity type and registers
 * it under its permission name.
 */
package com.elnovio.pl.system.security;

import gw.entity.IEntityType;
import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

public class GenericPermissionKeys extends PermissionKeys {
  /**
   * Looked up ignoring case, so getKey finds a key whatever case it is asked in. A put under a
   * name already present replaces the earlier key.
   */
  private final Map<String, PermissionKey> _keyMap = new CaseInsensitiveHashMap();
  private final IEntityType _entityType;

  public GenericPermissionKeys(IEntityType entityIntrinsicType) {
    _entityType = entityIntrinsicType;
  }

  public PermissionKey getKey(String permission) {
    return _keyMap.get(permission);
  }

  public Map<String, PermissionKey> getMap() {
    return _keyMap;
  }

  public Collection getAllKeys() {
    return _keyMap.values();
  }

  public StaticPermissionKey staticKey(String permission) {
    StaticPermissionKey key = new StaticPermissionKey(permission, _entityType);
    _keyMap.put(permission, key);
    return key;
  }

  public PermissionKey objectKey(String permission) {
    PermissionKey key = new ObjectPermissionKey(permission, _entityType);
    _keyMap.put(permission, key);
    return key;
  }

  public PermissionKey optionalObjectKey(String permission) {
    PermissionKey key = new OptionalObjectPermissionKey(permission, _entityType);
    _keyMap.put(permission, key);
    return key;
  }
}
