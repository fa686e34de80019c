/*
 * Registry of Region permission keys: each factory builds a key bound to Region's type and stores
 * it under its name in one shared case-insensitive map, so the four constants register themselves
 * during class initialization and the overridden lookups read that map.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.system.security.PermissionKeys;

import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

public class RegionPermissionKeys extends PermissionKeys {
  /**
   * Declared before the key constants so the map already exists when their initializers call put.
   */
  private static Map _keyMap = new CaseInsensitiveHashMap();

  public static final OptionalObjectPermissionKey VIEW =
      optionalObjectKey( "view" );

  public static final StaticPermissionKey CREATE =
      staticKey( "create" );

  public static final OptionalObjectPermissionKey EDIT =
      optionalObjectKey( "edit" );

  public static final OptionalObjectPermissionKey DELETE =
      optionalObjectKey( "delete" );

  @Override
  public Map<String, PermissionKey> getMap() {
    return _keyMap;
  }

  @Override
  public PermissionKey getKey( String permission ) {
    // Lookup ignores case, so "VIEW" finds the view key; an unknown name yields null.
    return (PermissionKey) _keyMap.get( permission );
  }

  @Override
  public Collection getAllKeys() {
    return _keyMap.values();
  }

  private static StaticPermissionKey staticKey( String permission ) {
    StaticPermissionKey key = new StaticPermissionKey(permission, Region.TYPE.get());
    _keyMap.put( permission, key );
    return key;
  }

  protected static OptionalObjectPermissionKey optionalObjectKey( String permission ) {
    OptionalObjectPermissionKey key = new OptionalObjectPermissionKey( permission, Region.TYPE.get() );
    _keyMap.put( permission, key );
    return key;
  }
}
