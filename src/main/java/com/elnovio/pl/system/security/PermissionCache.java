package com.elnovio.pl.system.security;

import com.elnovio.pl.system.dependency.Startable;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.Set;

import typekey.SystemPermissionType;

/**
 * This entity is responsible for loading update and caching the permissions for the server.
 */
public interface PermissionCache extends Startable {
  public boolean hasPermission(Key userID, SystemPermissionType p);

  public Set<Key> getGroupIDSet(Key groupID);

  public Set<Key> getSupervisedUserIDSet(Key userID);

  public Set<Key> getSecurityZoneIDSet(Key groupID);

  /**
   * PermCheck treats a null key as nothing to assert. The type form is used for edit, delete and
   * assign.
   */
  public PermissionKey getPermissionKey(IEntityType entityType, String keyText);

  /**
   * Name-based lookup, used by PermCheck for create with IEntityType.getRelativeName.
   */
  public PermissionKey getPermissionKey(String name, String keyText);
}
