/*
 * Gathers the permission key lists of User, Group, Contact and Activity into one read-only map
 * keyed by each entity's type.
 */
package com.elnovio._generated.security;

import com.elnovio.pl.system.security.PermissionKey;

import gw.entity.IEntityType;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The permission keys of every entity that has some, by entity type.
 */
public class PermKeyAccess {
  /**
   * Each call rebuilds the map and fetches new lists from each holder class. HashMap gives no
   * iteration order, so callers should look up by type rather than rely on entry order.
   */
  public static Map<IEntityType, List<PermissionKey>> getAllPermissionKeys() {
    Map<IEntityType, List<PermissionKey>> allPermissionKeys = new HashMap<IEntityType, List<PermissionKey>>();
    allPermissionKeys.put(entity.User.TYPE.get(), UserPermKeys.getPermissionKeys());
    allPermissionKeys.put(entity.Group.TYPE.get(), GroupPermKeys.getPermissionKeys());
    allPermissionKeys.put(entity.Contact.TYPE.get(), ContactPermKeys.getPermissionKeys());
    allPermissionKeys.put(entity.Activity.TYPE.get(), ActivityPermKeys.getPermissionKeys());
    return Collections.unmodifiableMap(allPermissionKeys);
  }
}
