/*
 * Registry of note permission keys. Each static constant is built by staticKey or objectKey, and
 * each factory also files the new key in a shared map. getMap, getKey and getAllKeys all read that
 * same map.
 */
package com.elnovio.pl.domain.note;

import com.elnovio.pl.system.security.PermissionKeys;

import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

public class NoteBasePermissionKeys extends PermissionKeys
{
  /**
   * Must stay declared above the key constants: static initializers run in source order, and the
   * factories put into this map, so it would still be null otherwise.
   */
  private static Map _keyMap = new CaseInsensitiveHashMap();
  public static final StaticPermissionKey CREATE = staticKey("create");
  public static final ObjectPermissionKey VIEW = objectKey("view");
  public static final ObjectPermissionKey EDIT = objectKey("edit");
  public static final ObjectPermissionKey DELETE = objectKey("delete");
  public static final ObjectPermissionKey EDIT_BODY = objectKey("editbody");

  public Map<String, PermissionKey> getMap()
  {
    return _keyMap;
  }

  @Override
  public PermissionKey getKey(String key) 
  {
    return (PermissionKey) _keyMap.get(key);
  }

  @Override
  public Collection getAllKeys()
  {
    return _keyMap.values();
  }

  protected static ObjectPermissionKey objectKey(String key)
  {
    ObjectPermissionKey result = new ObjectPermissionKey(key, NoteBase.TYPE.get());
    // A later key with the same name replaces the earlier map entry, while the earlier constant
    // keeps pointing to its own object.
    _keyMap.put(key, result);
    return result;
  }

  protected static StaticPermissionKey staticKey(String key)
  {
    StaticPermissionKey result = new StaticPermissionKey(key, NoteBase.TYPE.get());
    _keyMap.put(key, result);
    return result;
  }
}
