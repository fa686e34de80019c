/*
 * Registers permission keys tied to the OrganizationBase type in one static map and serves them
 * back by name. The staticKey and objectKey factories each create a key and record it, so getKey,
 * getMap and getAllKeys only see keys already built through these factories.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.system.security.PermissionKeys;

import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

public class OrganizationBasePermissionKeys extends PermissionKeys {

  /**
   * Shared by every instance; lookups ignore case, and registering a name twice replaces the
   * earlier key.
   */
  private static Map _keyMap = new CaseInsensitiveHashMap();
  
  public PermissionKeys.PermissionKey getKey(String permission) { return (PermissionKeys.PermissionKey) _keyMap.get(permission); }
  public Map<String, PermissionKeys.PermissionKey> getMap() {   return _keyMap;   }
  public Collection getAllKeys() {
    
    return _keyMap.values();
  }

  protected static PermissionKeys.StaticPermissionKey staticKey(final String permission) {
    final PermissionKeys.StaticPermissionKey retVal = new PermissionKeys.StaticPermissionKey(permission, OrganizationBase.TYPE.get());
    _keyMap.put(permission, retVal);
    return retVal;
  }

  protected static PermissionKeys.ObjectPermissionKey objectKey(final String permission) {
    final PermissionKeys.ObjectPermissionKey retVal = new PermissionKeys.ObjectPermissionKey(permission, OrganizationBase.TYPE.get());
    _keyMap.put(permission, retVal);
    return retVal;
  }

}
