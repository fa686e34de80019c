/*
 * Declares role queries: all roles sorted by name, optionally limited to role types, users holding
 * a role, lookup by name, and roles filtered by a boolean flag.
 */
package com.elnovio.pl.system.security;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

import typekey.RoleType;

public interface RoleFinder {
  public IQueryBeanResult getAllRolesSortedByName();
  public IQueryBeanResult getAllRolesSortedByNameForRoleTypes(RoleType[] roleTypes);
  public IQueryBeanResult findAllUsersByRole(Key id);
  public IQueryBeanResult findByName( String Name );
  public IQueryBeanResult findRoles( boolean typeInternal);
}
