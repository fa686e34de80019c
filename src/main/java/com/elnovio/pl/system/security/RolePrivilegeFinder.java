/*
 * Declares role privilege queries by permission type or for all privileges, and a yes/no test of
 * whether a role key grants a permission type.
 */
package com.elnovio.pl.system.security;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

import typekey.SystemPermissionType;

public interface RolePrivilegeFinder {
  public IQueryBeanResult findByPermission( SystemPermissionType permissionType );
  public IQueryBeanResult findAll();
  public boolean roleHasPermission( Key roleID, SystemPermissionType permissionType );
}
