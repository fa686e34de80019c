/*
 * Queries RolePrivilege records, which tie a role to a system permission, and registers itself
 * with PLDependencies through init.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;
import com.elnovio.pl.system.security.RolePrivilegeFinder;

import entity.RolePrivilege;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

import typekey.SystemPermissionType;

public class RolePrivilegeFinderImpl extends Finder implements RolePrivilegeFinder {

  public static void init() {
    PLDependencies.setRolePrivilegeFinder(new RolePrivilegeFinderImpl());
  }

  /**
   * Package-private, so code outside this package gets the instance from init through
   * PLDependencies.
   */
  RolePrivilegeFinderImpl() {
    //do nothing
  }

  public IQueryBeanResult findByPermission(SystemPermissionType permission) {
    Query q = new QueryImpl<RolePrivilege>(RolePrivilege.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(RolePrivilege.PERMISSION_PROP.get(), permission, false);
    return q.getProcessor();
  }

  /**
   * No restriction is added, so every RolePrivilege row is returned.
   */
  public IQueryBeanResult findAll() {
    Query q = new QueryImpl<RolePrivilege>(RolePrivilege.TYPE.get());
    return q.getProcessor();
  }

  @Override
  public boolean roleHasPermission(Key roleID, SystemPermissionType permission)
  {
    // Both the permission and the role key are matched on the primary table, and the answer is
    // true once the result holds any row, so a role granted the permission twice still yields
    // true.
    Query q = new QueryImpl<RolePrivilege>(RolePrivilege.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(RolePrivilege.PERMISSION_PROP.get(), permission, false);
    q.getPrimaryTableObject().getRestriction().compareEquals(RolePrivilege.ROLE_PROP.get(), roleID, false);
    return !q.getProcessor().isEmpty();
  }

}
