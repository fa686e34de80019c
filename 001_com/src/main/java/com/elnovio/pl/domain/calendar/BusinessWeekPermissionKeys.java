/*
 * Builds a fixed registry of the four business-week permission keys: view, create, edit and
 * delete. Each key is bound to the BusinessWeek type and stored in one static
 * CaseInsensitiveHashMap, which all three lookup methods read.
 */
package com.elnovio.pl.domain.calendar;

import com.elnovio.pl.system.security.PermissionKeys;

import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

public class BusinessWeekPermissionKeys extends PermissionKeys
{
  @Override
  public Map<String, PermissionKey> getMap()
  {
    // Returns the static map itself, so every instance shares it.
    return _keyMap;
  }

  @Override
  public PermissionKeys.PermissionKey getKey( String permission )
  {
    return ( PermissionKeys.PermissionKey ) _keyMap.get( permission );
  }

  @Override
  public Collection getAllKeys()
  {
    return _keyMap.values();
  }

  /**
   * This field must stay above the key constants. Static fields initialize in order, so otherwise
   * staticKey would put into a null map while the class loads.
   */
  private static Map _keyMap = new CaseInsensitiveHashMap();
  public static final StaticPermissionKey VIEW   = staticKey( "view"   );
  public static final StaticPermissionKey CREATE = staticKey( "create" );
  public static final StaticPermissionKey EDIT   = staticKey( "edit"   );
  public static final StaticPermissionKey DELETE = staticKey( "delete" );

  private static PermissionKeys.StaticPermissionKey staticKey( String permission )
  {
    PermissionKeys.StaticPermissionKey key = new PermissionKeys.StaticPermissionKey( permission, BusinessWeek.TYPE.get() );
    _keyMap.put( permission, key );
    return key;
  }

}
