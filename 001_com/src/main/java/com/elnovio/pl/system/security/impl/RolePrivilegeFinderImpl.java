/*
 * Finder for RolePrivilege rows that registers itself in PLDependencies through init. Each method
 * builds a fresh query on the RolePrivilege type and narrows it with equality restrictions on the
 * primary table. Callers get either the query's bean result or, for the role check, whether any
 * row matches.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;
import com.elnovio.pl.system.security.RolePrivilege;
import com.elnovio.pl.system.security.RolePrivilegeFinder;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.api.database.IQueryBeanResult;

@SuppressWarnings("serial")
public class RolePrivilegeFinderImpl extends Finder implements RolePrivilegeFinder {

  /**
   * Must be called to make this finder reachable through PLDependencies. The package-private
   * constructor keeps other packages from making their own.
   */
  public static void init() {
    PLDependencies.setRolePrivilegeFinder(new RolePrivilegeFinderImpl());
  }

  RolePrivilegeFinderImpl() {
  }

  @SuppressWarnings({"unchecked"})
  public IQueryBeanResult findByPermission(SystemPermissionType permission) {
    Query query = new QueryImpl(RolePrivilege.TYPE.get());
    query.getPrimaryTableObject().getRestriction().compareEquals(
        RolePrivilege.PERMISSION_PROP.get(), permission, false);
    // Returns the query's bean result for the caller to iterate.
    return query.getProcessor();
  }

  @SuppressWarnings({"unchecked"})
  public IQueryBeanResult findAll() {
    Query query = new QueryImpl(RolePrivilege.TYPE.get());
    return query.getProcessor();
  }

  @SuppressWarnings({"unchecked"})
  public boolean roleHasPermission(Key roleID, SystemPermissionType permission) {
    Query query = new QueryImpl(RolePrivilege.TYPE.get());
    query.getPrimaryTableObject().getRestriction().compareEquals(
        RolePrivilege.PERMISSION_PROP.get(), permission, false);
    query.getPrimaryTableObject().getRestriction().compareEquals(
        RolePrivilege.ROLE_PROP.get(), roleID, false);
    return !query.getProcessor().isEmpty();
  }
}
