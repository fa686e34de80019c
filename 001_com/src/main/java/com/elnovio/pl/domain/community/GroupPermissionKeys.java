/*
 * Registers group permission keys of three kinds: static, per-object and optional-object. All are
 * bound to the group type and stored in one static map that every instance and lookup method
 * shares.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.system.security.PermissionKeys;

import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

public class GroupPermissionKeys extends PermissionKeys
{
  /**
   * Must precede the constants, because static initialization runs top to bottom and each factory
   * below puts into this map.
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
  
  public static final PermissionKey CREATE = staticKey( "create" );
  public static final PermissionKey VIEW = optionalObjectKey( "view" );
  public static final PermissionKey EDIT = optionalObjectKey( "edit" );
  public static final PermissionKey DELETE = optionalObjectKey( "delete" );
  public static final StaticPermissionKey VIEW_TREE = staticKey( "viewtree" );
  public static final StaticPermissionKey VIEW_LOADFACTORS = staticKey( "viewloadfactors" );
  /**
   * The only per-object key here; VIEW, EDIT and DELETE use the optional-object kind instead.
   */
  public static final ObjectPermissionKey MANAGE_LOAD_FACTORS = objectKey( "manageloadfactors" );

  private static ObjectPermissionKey objectKey(String permission)
  {
    ObjectPermissionKey key = new ObjectPermissionKey(permission, GroupBase.TYPE.get());
    _keyMap.put(permission, key);
    return key;
  }

  private static StaticPermissionKey staticKey(String permission)
  {
    StaticPermissionKey key = new StaticPermissionKey(permission, GroupBase.TYPE.get());
    _keyMap.put(permission, key);
    return key;
  }

  /**
   * Protected, unlike the two private factories, so subclasses can add optional-object keys to the
   * same shared map.
   */
  protected static OptionalObjectPermissionKey optionalObjectKey(String permission)
  {
    OptionalObjectPermissionKey key = new OptionalObjectPermissionKey(permission, GroupBase.TYPE.get());
    _keyMap.put(permission, key);
    return key;
  }
}
