/*
 * Builds queries over roles and user-role links and returns their unexecuted results; the static
 * init registers the one instance with PLDependencies, which is how other code reaches it since
 * the constructor is private.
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
    //do nothing
  }

  public IQueryBeanResult getAllRolesSortedByName() {
    Query q = new QueryImpl<Role>(Role.TYPE.get());
    // The role query is narrowed by the decentralized admin filter only when that feature is
    // enabled, and before any ordering is applied.
    if (BaseAdminUtil.isDecentralizedAdminEnabled()) {
      DecentralizedAdminRoleFilter filter = new DecentralizedAdminRoleFilter();
      filter.filterQuery(q);
    }
    IQueryBeanResult allInstances = q.getProcessor();
    // Sorting is set on the result object after the query processor is created, not on the query
    // itself.
    allInstances.orderBy(Role.NAME_PROP.get());
    return allInstances;
  }

  public IQueryBeanResult getAllRolesSortedByNameForRoleTypes(RoleType[] roleTypes) {
    Query q = new QueryImpl<Role>(Role.TYPE.get());

    TableObject primaryTableObject = q.getPrimaryTableObject();
    // Each role type adds its own OR restriction comparing the role type; an empty array adds
    // none, so every role comes back.
    for (RoleType roleType : roleTypes) {
      primaryTableObject.getRestriction().createOrRestriction()
               .compare(Role.ROLETYPE_PROP.get(),
                       Relop.EQ_RELOP, roleType, false);
    }

    IQueryBeanResult allInstances = q.getProcessor();
    allInstances.orderBy(Role.NAME_PROP.get());
    return allInstances;
  }

  public IQueryBeanResult findAllUsersByRole(Key roleID)
  {
    // The rows returned are UserRole links matching the role key, not User entities.
    QueryImpl<UserRole> q = new QueryImpl<UserRole>(UserRole.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(UserRole.ROLE_PROP.get(), roleID, false);
    TableObject userTable = q.getPrimaryTableObject().join(UserRole.USER_PROP.get());
    // Tells the joined user table not to find retired beans, so links to retired users drop out of
    // the result.
    userTable.getRestriction().setFindRetiredBeans(false);
    return q.getProcessor();
  }

  public IQueryBeanResult findByName(String name)
  {
    QueryImpl<Role> q = new QueryImpl<Role>(Role.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(Role.NAME_PROP.get(), name, true);
    return q.getProcessor();
  }

  public IQueryBeanResult findRoles(boolean isCarrierInternalRole)
  {
    QueryImpl<Role> query = new QueryImpl<Role>(Role.TYPE.get());
    // The flag is boxed into a Boolean before it is compared with the carrier internal role
    // property.
    query.getPrimaryTableObject().getRestriction().compareEquals(Role.CARRIERINTERNALROLE_PROP.get(), new Boolean(isCarrierInternalRole), true);

    IQueryBeanResult processor = query.getProcessor();
    return processor;
  }
}
