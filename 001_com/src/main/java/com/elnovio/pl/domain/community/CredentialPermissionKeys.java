/*
 * Defines create, edit and delete permission keys for credentials, each registered at class
 * initialization in one static map shared by all instances.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.system.security.PermissionKeys;

import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

public class CredentialPermissionKeys extends PermissionKeys
{
  /**
   * Declared before the constants so that it is non-null when their staticKey calls run. getMap
   * hands out this live map, not a copy.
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

  public static final StaticPermissionKey CREATE = staticKey( "create" );
  public static final StaticPermissionKey EDIT = staticKey( "edit" );
  public static final StaticPermissionKey DELETE = staticKey( "delete" );

  private static StaticPermissionKey staticKey(String permission)
  {
    StaticPermissionKey key = new StaticPermissionKey(permission, Credential.TYPE.get());
    _keyMap.put(permission, key);
    return key;
  }
}
