package com.elnovio.pl.system.security;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.api.database.IQueryBeanResult;

/**
 * Finder that implements the list of functions or queries to manipulate RolePrivileges
 *
 */
public interface RolePrivilegeFinder {
  /**
   * Gets all RolePrivileges granting a specific permission key
   * @param key the Permission to get a role privilege for
   * @return the role privilege matching the permission key
   */
  IQueryBeanResult findByPermission(SystemPermissionType key);

  /**
   * Returns all RolePrivileges that are in the application
   * @return All Role Privileges
   */
  IQueryBeanResult findAll();

  /**
   * Returns whether the role has a particular permission
   * @param roleId The actual role to check for permission
   * @param permissionKey The SystemPermissionType to check for
   * @return true/false if the current role grants this permission
   */
  boolean roleHasPermission(Key roleId, SystemPermissionType permissionKey);
}
