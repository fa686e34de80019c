package com.elnovio.pl.system.security;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import java.util.Set;

/**
 * The PermissionCache handles looking up permissions for a user based upon involvement with roles. It listens for global cache
 * changes and clears those roles which are affected.
 */
public interface PermissionCache extends Startable {

  /**
   * Gets whether a user has permission to perform various operations
   *
   * @param userID the id of the user
   * @param permissionType the type of permission requested; these values are constants in class SystemPermissionType
   * @return true if user has permission, false otherwise.
   */
  boolean hasPermission(Key userID, SystemPermissionType permissionType);

  /**
   * Gets the IDs for all security zones the user is a member of through groups.
   *
   * @param userID the id of the user whose security zone ids we are to return
   * @return the set of security zone IDs
   */
  Set getSecurityZoneIDSet(Key userID);

  /**
   * Gets the group IDs for a user.
   *
   * @param userID the id of the user whose group ids we are to return
   * @return the set of group IDs
   */
  Set getGroupIDSet(Key userID);

  /**
   * Gets the supervised user IDs for a user.
   *
   * @param userID the id of the user whose supervised user ids we are to return
   * @return the set of supervised user IDs
   */
  Set getSupervisedUserIDSet(Key userID);

}
