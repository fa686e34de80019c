/*
 * Defines view, create, edit and delete permission keys for script parameters, each registered
 * during class initialization in a case-insensitive map that backs lookup by name.
 */
package com.elnovio.pl.system.gosu.entity;

import com.elnovio.pl.system.security.PermissionKeys;

import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

public class ScriptParameterPermissionKeys extends PermissionKeys
{
  /**
   * Declared before the key constants so the map exists when their staticKey calls run during
   * class initialization.
   */
  private static Map _keyMap = new CaseInsensitiveHashMap();

  public static final StaticPermissionKey VIEW = staticKey( "view" );
  public static final StaticPermissionKey CREATE = staticKey( "create" );
  public static final StaticPermissionKey EDIT = staticKey( "edit" );
  public static final StaticPermissionKey DELETE = staticKey( "delete" );

  public Map<String, PermissionKey> getMap()
  {
    return _keyMap;
  }

  public PermissionKey getKey( String permission )
  {
    // Lookup ignores case, so VIEW finds the view key.
    return (PermissionKey) _keyMap.get( permission );
  }

  public Collection getAllKeys()
  {
    return _keyMap.values();
  }

  private static StaticPermissionKey staticKey( String permission )
  {
    StaticPermissionKey key = new StaticPermissionKey( permission, ScriptParameter.TYPE.get());
    _keyMap.put( permission, key );
    return key;
  }
}
