/*
 * Backs a Role entity with behaviour for listing the users who hold it, granting and revoking it
 * on a user, deleting it after stripping it from every holder, and collecting the permissions its
 * privileges grant. Every method reads the wrapped Role through getOwner. Writes happen in the
 * Role's bundle: a user is first added to that bundle so its edits join the same unit of work.
 * getAllUsersArray merges a database query with the User beans already in that bundle, so role
 * grants and removals not yet saved still show. When the ID is temporary, the database query is
 * skipped.
 */
package com.elnovio.pl.domain.security.impl;

import com.google.common.collect.Sets;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.Role;
import entity.RolePrivilege;
import entity.User;
import entity.UserRole;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.database.Relop;
import gw.api.locale.DisplayKey;
import gw.pl.persistence.core.Bundle;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import typekey.SystemPermissionType;

public class RoleImpl extends AbstractEditableRetireableBeanProxy implements RoleInternalMethods
{
  public RoleImpl(Role owner)
  {
    super(owner);
  }

  protected Role getOwner()
  {
    return (Role) super.getOwner();
  }

  /**
   * The rows from findAllUsersByRole are treated as UserRole links elsewhere in this class:
   * getAllUserRoles and safeDelete cast them to UserRole.
   */
  public List getAllUsers()
  {
    if (getOwner().getID().isTemporary())
    {
      // A temporary ID has nothing to query for, so this returns the shared immutable empty list,
      // and callers must not add to it.
      return Collections.EMPTY_LIST;
    }
    else
    {
      IQueryBeanResult qp = PLDependencies.getRoleFinder().findAllUsersByRole(getOwner().getID());
      // Rows are read through the global bean cache and written back into it.
      qp.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
      return InternalMethods.asIQueryBeanResultInternal(qp).getResultsAsList();
    }
  }

  /**
   * Converts the owner's getAllUsers list into a UserRole array of the same size; an empty list
   * gives an empty array.
   */
  public UserRole[] getAllUserRoles()
  {
    List allUsers = getOwner().getAllUsers();
    return (UserRole[]) allUsers.toArray(new UserRole[allUsers.size()]);
  }

  public User[] getAllUsersArray()
  {
    Set<User> users;
    if (getID().isTemporary())
    {
      users = new HashSet<User>();
    }
    else
    {
      // Joins User to UserRole on the user link and keeps the users whose UserRole points at this
      // role's ID.
      IQueryBeanResult<User> userQueryResult = Queries.createQuery(User.TYPE)
          .join(UserRole.USER_PROP.get())
          .compare(UserRole.ROLE_PROP.get(), Relop.Equals, getID())
          .select();
      // Collecting into a set means a user appears once even if several rows match.
      users = Sets.newHashSet(userQueryResult);
    }
    // If the role is in a newer bundle that has additional user role's attached which is not reflected in the order
    // bundle we need to update our set with that information.
    includeUserRoleChangesInBundle(users);

    return users.toArray(new User[users.size()]);
  }

  /**
   * Grants this role to a user by creating one UserRole link. Carrier-internal roles are refused
   * for external users, and granting a role the user already holds is refused too; both refusals
   * are user-displayable exceptions.
   */
  public void addRoleToUser(User user)
  {
    if (getOwner().isCarrierInternalRole() && user.isExternalUser())
    {
      throw new UserDisplayableException(DisplayKey.get("Java.Role.Error.InternalOnlyError", user));
    }
    else
    {
      // The bean returned by add is the one that belongs to the role's bundle, so the rest of the
      // method edits that copy and not the caller's.
      user = getOwner().getBundle().add(user);
      if (!user.hasRole(getOwner()))
      {
        UserRole userRole = new UserRole(getOwner().getBundle());
        userRole.setRole(getOwner());
        user.addToRoles(userRole);
      }
      else
      {
        throw new UserDisplayableException(DisplayKey.get("Java.Admin.Role.DuplicateUserError", user));
      }
    }
  }

  /**
   * Pulls the user into the role's bundle and removes this role from it there, so the change
   * commits with the role's bundle.
   */
  public void removeRoleFromUser(User user)
  {
    user = getOwner().getBundle().add(user);
    InternalMethods.asUserInternal(user).removeRole(getOwner());
  }

  /**
   * Deletes the role after first removing it from every user linked to it. All of that is done in
   * the role's own bundle, so the removals and the delete are saved together.
   */
  public void safeDelete()
  {
    Bundle bundle = getOwner().getBundle();
    IQueryBeanResult usersByRole = PLDependencies.getRoleFinder().findAllUsersByRole(getOwner().getID());
    Iterator iterator = usersByRole.iterator();
    while (iterator.hasNext())
    {
      UserRole userRole = (UserRole) iterator.next();

      // Each user is added to the bundle before editing, so the removal is made on the bundle's
      // copy.
      User user = bundle.add(userRole.getUser());

      InternalMethods.asUserInternal(user).removeRole(userRole.getRole());
    }
    getOwner().getBundle().delete(getOwner());
  }

  /**
   * Gathers the permission of each privilege into a set, so a permission granted by two privileges
   * appears once; a role with no privileges gives an empty set.
   */
  public Set<SystemPermissionType> getAllPermissions()
  {
    Set<SystemPermissionType> perms = new HashSet<SystemPermissionType>();
    RolePrivilege[] rolePrivileges = getOwner().getPrivileges();
    for (RolePrivilege rolePrivilege : rolePrivileges)
    {
      perms.add(rolePrivilege.getPermission());
    }
    return perms;
  }


  // If the role is in a newer bundle that has additional user role's attached which is not reflected in the order
  // bundle we need to update our set with that information.
  private void includeUserRoleChangesInBundle(Set users)
  {
    // Scans every bean in the role's bundle and ignores anything that is not a User. A user that
    // now holds this role is added, and one that no longer holds it is removed, even if the query
    // returned it.
    Collection beans = InternalMethods.asBundleInternal(getOwner().getBundle()).getBeansInBundle();
    Iterator iterator = beans.iterator();
    while (iterator.hasNext())
    {
      Object o = iterator.next();
      if (o instanceof User)
      {
        User user = (User) o;
        if (includesUser(user))
        {
          users.add(user);
        }
        else
        {
          users.remove(user);
        }
      }
    }
  }

  /**
   * Linear scan of the user's roles; true as soon as one UserRole points at this role, false for a
   * user with no roles.
   */
  private boolean includesUser(User user)
  {
    UserRole[] roles = user.getRoles();
    for (UserRole role : roles)
    {
      if (role.getRole().equals(getOwner()))
      {
        return true;
      }
    }
    return false;
  }

}
