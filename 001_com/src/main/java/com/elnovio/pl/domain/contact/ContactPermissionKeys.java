/*
 * Builds the contact permission keys and registers each one by name in a shared case-insensitive
 * map as the class is initialized. Each public constant comes from one of three private factories,
 * which tie the key to the Contact type and put it in the map under its name. The instance methods
 * all read that one static map, so every instance sees the same keys.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.system.security.PermissionKeys;

import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

public class ContactPermissionKeys extends PermissionKeys {
  /**
   * Declared above the constants because static fields initialize in textual order; if it were
   * placed below them, the map would still be null when the factories call put.
   */
  private static Map _keyMap = new CaseInsensitiveHashMap();

  public static final StaticPermissionKey VIEW_LOCAL = staticKey("viewlocal");
  public static final StaticPermissionKey CREATE_LOCAL = staticKey("createlocal");
  public static final ObjectPermissionKey EDIT_LOCAL = objectKey("editlocal");

  public static final OptionalObjectPermissionKey VIEW_AB = optionalObjectKey("viewab");
  public static final StaticPermissionKey VIEW_SEARCH_AB = staticKey("viewsearchab");
  public static final OptionalObjectPermissionKey CREATE_AB = optionalObjectKey("createab");
  public static final StaticPermissionKey CREATE_PREFERRED_AB = staticKey("createpreferredab");
  public static final ObjectPermissionKey EDIT_AB = objectKey("editab");
  public static final StaticPermissionKey EDIT_PREFERRED_AB = staticKey("editpreferredab");
  public static final OptionalObjectPermissionKey DELETE_AB = optionalObjectKey("deleteab");
  public static final StaticPermissionKey DELETE_PREFERRED_AB = staticKey("deletepreferredab");

  /**
   * Returns the live static map itself rather than a copy, so changes made through it also affect
   * getKey and getAllKeys.
   */
  public Map<String, PermissionKey> getMap() {
    return _keyMap;
  }

  /**
   * Matching ignores case, so "ViewLocal" finds VIEW_LOCAL.
   */
  public PermissionKey getKey(String permission) {
    return (PermissionKey) _keyMap.get(permission);
  }

  public Collection getAllKeys() {
    return _keyMap.values();
  }

  private static ContactPermissionKeys.ObjectPermissionKey objectKey(String permission) {
    ObjectPermissionKey key = new ObjectPermissionKey(permission, Contact.TYPE.get());
    _keyMap.put(permission, key);
    return key;
  }

  private static ContactPermissionKeys.OptionalObjectPermissionKey optionalObjectKey(String permission) {
    OptionalObjectPermissionKey key = new OptionalObjectPermissionKey(permission, Contact.TYPE.get());
    _keyMap.put(permission, key);
    return key;
  }

  private static ContactPermissionKeys.StaticPermissionKey staticKey(String permission) {
    StaticPermissionKey key = new StaticPermissionKey(permission, Contact.TYPE.get());
    _keyMap.put(permission, key);
    return key;
  }

}
