/*
 * Builds queries over roles and user-role links and returns their result objects, on which callers
 * can order or read. The only instance is created by init and published through PLDependencies,
 * since the constructor is private. Role name lookups, role-type filters, the carrier-internal
 * flag and decentralized-admin filtering are each applied as restrictions before the processor is
 * taken.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;
import com.elnovio.pl.system.security.Role;
import com.elnovio.pl.system.security.RoleFinder;
import com.elnovio.pl.system.security.UserRole;
import com.elnovio.pl.system.security.tl.RoleType;

import gw.api.admin.BaseAdminUtil;
import gw.api.admin.DecentralizedAdminRoleFilter;
import gw.api.database.IQueryBeanResult;

public class RoleFinderImpl extends Finder implements RoleFinder
{
  public static void init()
  {
    PLDependencies.setRoleFinder( new RoleFinderImpl());
  }

  private RoleFinderImpl()
  {
  }

  public IQueryBeanResult getAllRolesSortedByName()
  {
    Query q = new QueryImpl(Role.TYPE.get());
    // When decentralized administration is enabled, the filter narrows the role query before it is
    // processed; otherwise no role filter is applied.
    if (BaseAdminUtil.isDecentralizedAdminEnabled()) {
      DecentralizedAdminRoleFilter filter = new DecentralizedAdminRoleFilter();
      filter.filterQuery(q);
    }
    IQueryBeanResult allInstances = q.getProcessor();
    // Ordering is set on the result after the processor is taken, so every role returned here
    // comes sorted by name.
    allInstances.orderBy(Role.NAME_PROP.get());
    return allInstances;
  }

  /**
   * Returns the roles of the given roleTypes, sorted by name.
   */
  public IQueryBeanResult getAllRolesSortedByNameForRoleTypes(RoleType[] roleTypes)
  {
    Query q = new QueryImpl(Role.TYPE.get());
    TableObject primaryTableObject = q.getPrimaryTableObject();
    // Each role type adds an equality test through createOrRestriction, so roles matching any
    // listed type are returned; an empty array adds no role-type test at all.
    for (RoleType roleType : roleTypes) {
      primaryTableObject.getRestriction().createOrRestriction().compare(Role.ROLETYPE_PROP.get(), Relop.EQ_RELOP, roleType, false);
    }
    IQueryBeanResult allInstances = q.getProcessor();
    allInstances.orderBy(Role.NAME_PROP.get());
    return allInstances;
  }

  public IQueryBeanResult findAllUsersByRole(Key roleID) {
    Query q = new QueryImpl(UserRole.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(UserRole.ROLE_PROP.get(), roleID, false);
    TableObject userTable = q.getPrimaryTableObject().join(UserRole.USER_PROP.get());
    // Only the joined user table drops retired rows, so links to retired users are left out while
    // the role match above still applies.
    userTable.getRestriction().setFindRetiredBeans(false);
    return q.getProcessor();
  }

  public IQueryBeanResult findByName(String name)
  {
    Query q = new QueryImpl(Role.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(Role.NAME_PROP.get(), name, true);
    return q.getProcessor();
  }
  
  public IQueryBeanResult findRoles(boolean isCarrierInternalRole)
  {
	  QueryImpl query = new QueryImpl<>(Role.TYPE.get());
      // The flag is boxed before the comparison, so true selects carrier-internal roles and false
      // selects the rest.
      query.getPrimaryTableObject().getRestriction().compareEquals(Role.CARRIERINTERNALROLE_PROP.get(), new Boolean(isCarrierInternalRole), true);
      IQueryBeanResult processor = query.getProcessor();
      return processor;
  }

}
