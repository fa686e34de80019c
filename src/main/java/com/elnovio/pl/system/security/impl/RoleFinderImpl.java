/*
 * Builds queries over Role and UserRole and returns their result processors, ordered by role name
 * where sorting is needed. init registers the single instance with PLDependencies, since the
 * constructor is private.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;
import com.elnovio.pl.system.security.RoleFinder;

import entity.Role;
import entity.UserRole;

import gw.api.admin.BaseAdminUtil;
import gw.api.admin.DecentralizedAdminRoleFilter;
import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

import typekey.RoleType;

public class RoleFinderImpl extends Finder implements RoleFinder {

  public static void init() {
    PLDependencies.setRoleFinder(new RoleFinderImpl());
  }

  private RoleFinderImpl() {
  }

  @Override
  public IQueryBeanResult getAllRolesSortedByName() {
    IQueryBeanResult allInstances;

    Query q = new QueryImpl<>(Role.TYPE.get());

    // With decentralized admin enabled, the filter restricts the query before it is turned into a
    // result.
    if (BaseAdminUtil.isDecentralizedAdminEnabled()) {
      DecentralizedAdminRoleFilter filter = new DecentralizedAdminRoleFilter();
      filter.filterQuery(q);
    }

    allInstances = q.getProcessor();
    allInstances.orderBy(Role.NAME_PROP.get());
    return allInstances;
  }

  @Override
  public IQueryBeanResult getAllRolesSortedByNameForRoleTypes(RoleType[] roleTypes) {
    IQueryBeanResult allInstances;

    Query q = new QueryImpl<>(Role.TYPE.get());

    TableObject primaryTableObject = q.getPrimaryTableObject();

    // Each role type adds an equality comparison through an OR restriction on the role table; an
    // empty array adds none, so every role is returned.
    for (RoleType rt : roleTypes) {
      primaryTableObject.getRestriction()
        .createOrRestriction()
        .compare(Role.ROLETYPE_PROP.get(), Relop.EQ_RELOP, rt, false);
    }

    allInstances = q.getProcessor();
    allInstances.orderBy(Role.NAME_PROP.get());
    return allInstances;
  }

  @Override
  public IQueryBeanResult findAllUsersByRole(Key roleID) {
    Query q = new QueryImpl<>(UserRole.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(UserRole.ROLE_PROP.get(), roleID, false);
    TableObject userTable = q.getPrimaryTableObject().join(UserRole.USER_PROP.get());
    // Retired users are excluded through the joined user table, so their role assignments are not
    // returned.
    userTable.getRestriction().setFindRetiredBeans(false);
    return q.getProcessor();
  }

  @Override
  public IQueryBeanResult findByName(String name) {
    Query q = new QueryImpl<>(Role.TYPE.get());
    // Exact equality on the role name, so at most the roles with that precise name match.
    q.getPrimaryTableObject().getRestriction().compareEquals(Role.NAME_PROP.get(), name, true);
    return q.getProcessor();
  }

  @Override
  public IQueryBeanResult findRoles(boolean isCarrierInternalRole) {
    QueryImpl query = new QueryImpl<>(Role.TYPE.get());
    query.getPrimaryTableObject().getRestriction()
      .compareEquals(Role.CARRIERINTERNALROLE_PROP.get(), Boolean.valueOf(isCarrierInternalRole), true);
    IQueryBeanResult processor = query.getProcessor();
    return processor;
  }

}
