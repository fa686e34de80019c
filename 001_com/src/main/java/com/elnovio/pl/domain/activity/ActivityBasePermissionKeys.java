/*
 * Defines the named permission keys for activities, each bound to the ActivityBase entity type and
 * registered by name in one shared static case-insensitive map. Callers resolve a permission
 * string through getKey, and security handlers pair each constant with its checking logic.
 */
package com.elnovio.pl.domain.activity;

import com.elnovio.pl.system.security.PermissionKeys;

import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

public class ActivityBasePermissionKeys extends PermissionKeys {

  /**
   * Must stay declared above the key constants. They are built in textual order and each factory
   * call puts into this map, so it has to exist first.
   */
  private static Map _keyMap = new CaseInsensitiveHashMap();

  public static final ObjectPermissionKey VIEW = objectKey("view");
  public static final ObjectPermissionKey EDIT = objectKey("edit");
  public static final StaticPermissionKey MAKE_MANDATORY = staticKey("makemandatory");
  public static final ObjectPermissionKey ASSIGN = objectKey("assign");
  public static final ObjectPermissionKey APPROVE = objectKey("approve");
  public static final StaticPermissionKey APPROVE_ANY = staticKey("approveany");
  public static final StaticPermissionKey REVIEW_ASSIGNMENT = staticKey("reviewassignment");
  public static final StaticPermissionKey OWN = staticKey("own");
  public static final StaticPermissionKey NEXT_FROM_QUEUE = staticKey("nextfromqueue");
  public static final StaticPermissionKey PICK_FROM_QUEUE = staticKey("pickfromqueue");

  public static final StaticPermissionKey VIEW_QUEUE = staticKey("viewqueue");
  public static final StaticPermissionKey VIEW_ALL_QUEUES = staticKey("viewallqueues");

  /**
   * Returns the shared static map itself, which every instance and subclass factory call also
   * writes into.
   */
  public Map<String, PermissionKey> getMap() {
    return _keyMap;
  }

  /**
   * Lookup ignores case, so "VIEW" and "view" both find the view key; an unknown name gives null.
   */
  public PermissionKey getKey(String permission) {
    return (PermissionKey) _keyMap.get(permission);
  }

  public Collection getAllKeys() {
    return _keyMap.values();
  }

  /**
   * Reusing a permission name replaces the earlier map entry, while the earlier constant object
   * still exists.
   */
  protected static ObjectPermissionKey objectKey(String permission) {
    ObjectPermissionKey key = new ObjectPermissionKey(permission, ActivityBase.TYPE.get());
    _keyMap.put(permission, key);
    return key;
  }

  protected static StaticPermissionKey staticKey(String permission) {
    StaticPermissionKey key = new StaticPermissionKey(permission, ActivityBase.TYPE.get());
    _keyMap.put(permission, key);
    return key;
  }

}
