/*
 * Registers view, create, edit and delete permission keys for attributes in one static map and
 * answers lookups from it. Every instance reads that same map, and the keys exist once the class
 * is initialized.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.system.security.PermissionKeys;

import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

public class AttributePermissionKeys extends PermissionKeys
{
  /**
   * Must stay declared above the key constants, because static fields initialize in textual order
   * and each staticKey call puts into this map.
   */
  private static Map _keyMap = new CaseInsensitiveHashMap();

  @Override
  public Map<String, PermissionKey> getMap()
  {
    return _keyMap;
  }
  
  @Override
  public PermissionKey getKey(String permission)
  {
    return (PermissionKey)_keyMap.get(permission);
  }
  
  @Override
  public Collection getAllKeys()
  {
    return _keyMap.values();
  }

  public static final StaticPermissionKey VIEW = staticKey( "view" );
  public static final StaticPermissionKey CREATE = staticKey( "create" );
  public static final StaticPermissionKey EDIT = staticKey( "edit" );
  public static final StaticPermissionKey DELETE = staticKey( "delete" );

  private static StaticPermissionKey staticKey(String permission)
  {
    StaticPermissionKey key = new StaticPermissionKey(permission, Attribute.TYPE.get());
    _keyMap.put(permission, key);
    return key;
  }
}
