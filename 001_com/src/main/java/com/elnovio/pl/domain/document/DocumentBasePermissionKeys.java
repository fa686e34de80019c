/*
 * Builds a registry of document permission keys: each key constant is created through staticKey or
 * objectKey, which also store it in one shared map under its permission name, so getKey,
 * getAllKeys and getMap read back what class initialization registered.
 */
package com.elnovio.pl.domain.document;

import com.elnovio.pl.system.security.PermissionKeys;

import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

public class DocumentBasePermissionKeys extends PermissionKeys
{
  /**
   * Must stay declared above the key constants, because static fields initialize top to bottom and
   * objectKey would otherwise put into a null map.
   */
  private static Map _keyMap = new CaseInsensitiveHashMap();
  
  // STATIC PERMISSION KEYS
  public static final PermissionKeys.StaticPermissionKey CREATE = staticKey("create");
  
  // OBJECT PERMISSION KEYS
  public static final PermissionKeys.ObjectPermissionKey VIEW = objectKey("view");
  public static final PermissionKeys.ObjectPermissionKey EDIT = objectKey("edit");
  public static final PermissionKeys.ObjectPermissionKey DELETE = objectKey("delete");
  
  // METHODS
  public Map<String, PermissionKeys.PermissionKey> getMap(){
    // Returns the shared map itself, so changes made through it affect later getKey calls.
    return _keyMap;
  }
  
  @SuppressWarnings( "unchecked" )
  public PermissionKeys.PermissionKey getKey(String permission){
    return (PermissionKeys.PermissionKey)_keyMap.get(permission);
  }

  @SuppressWarnings( "unchecked" )
  public Collection getAllKeys(){
    return _keyMap.values();
  }
  
  @SuppressWarnings( "unchecked" )
  protected static ObjectPermissionKey objectKey(String permission) {
    ObjectPermissionKey key = new ObjectPermissionKey(permission, DocumentBase.TYPE.get());
    _keyMap.put(permission, key);
    return key;
  }
  
  @SuppressWarnings( "unchecked" )
  protected static StaticPermissionKey staticKey(String permission) {
    StaticPermissionKey key = new StaticPermissionKey(permission, DocumentBase.TYPE.get());
    _keyMap.put(permission, key);
    return key;
  }

}
