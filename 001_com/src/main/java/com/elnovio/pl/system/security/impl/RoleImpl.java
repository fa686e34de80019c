/*
 * Implements the Role entity's behaviour on top of its generated stub. Membership reads start from
 * a stored query of user-role rows and are then adjusted by whatever users the current bundle
 * holds, so unsaved edits show up. Changes to users, report privileges and the role itself are all
 * made through the role's own bundle, so they are saved together. setReportGroups brings the
 * report privileges in line with a given list of groups, and safeDelete strips the role from its
 * holders before removing it.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.report.ReportGroup;
import com.elnovio.pl.system.security.Role;
import com.elnovio.pl.system.security.RolePrivilege;
import com.elnovio.pl.system.security.RoleReportPrivilege;
import com.elnovio.pl.system.security.UserRole;
import com.elnovio.pl.system.security.gen.RoleStub;
import com.elnovio.pl.system.security.tl.SystemPermissionType;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("serial")
public class RoleImpl extends RoleStub implements Role {

  @Override
  public List getAllUsers() {
    // A temporary id means the role has not been saved, so no stored row can reference it. The
    // query is skipped and an immutable empty list is returned.
    if (getId().isTemporary()) {
      return Collections.EMPTY_LIST;
    }

    IQueryBeanResult qp = PLDependencies.getRoleFinder().findAllUsersByRole(getId());
    // Results load through the global bean cache and update it.
    qp.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
    return qp.getResultsAsList();
  }

  /**
   * Returns all {@code UserRole} instances associated with users belonging to
   * this {@code Role}.
   */
  @Override
  public UserRole[] getAllUserRoles() {
    // Each element returned by getAllUsers is cast to UserRole. The UserRole[] template makes the
    // array's runtime type match the cast.
    return (UserRole[]) getAllUsers().toArray(new UserRole[0]);
  }

  /**
   * Returns all {@code UserBase} instances associated with the current
   * {@code Role} object.  Current bundle changes are included in the returned
   * set.
   *
   * @return A {@code UserBase} set containing all {@code UserBase} objects
   * for this {@code Role}.
   */
  public UserBase[] getAllUsersArray() {

    // A set, so a user reached through several rows is listed once.
    final Set<UserBase> users = new HashSet<UserBase>();

    for (UserRole userRole : getAllUserRoles()) {
      users.add(userRole.getUser());
    }

    // Must run after the stored rows are collected. It adds bundle users who now hold this role
    // and drops those whose pending edits removed it.
    includeUserRoleChangesInBundle(users);

    return users.toArray(new UserBase[users.size()]);
  }

  @Override
  public void addRoleToUser(UserBase user) {
    // Internal-only roles reject external users before anything is added to the bundle.
    if (isCarrierInternalRole() && user.isExternalUser()) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Role_Error_InternalOnlyError.localize(user));
    }
    // Brings the user into this role's bundle so the new UserRole and the user's change are saved
    // together; the returned instance replaces the argument.
    user = getBundle().add(user);
    // Assigning a role the user already holds throws a displayable error instead of creating a
    // second UserRole.
    if (!user.hasRole(this)) {
      UserRole userRole = UserRole.TYPE.newInstance(getBundle());
      userRole.setRole(this);
      user.addToRoles(userRole);
    } else {
      throw new UserDisplayableException(PLDisplayKeys.Java_Admin_Role_DuplicateUserError.localize(user));
    }
  }

  @Override
  public void removeRoleFromUser(UserBase user) {
    // The removal is made on the bundle's copy of the user, matching addRoleToUser.
    user = getBundle().add(user);
    user.removeRole(this);
  }

  @Override
  public ReportGroup[] getReportGroups() {
    // Groups come back in the order of getReportPrivileges, one per privilege.
    List<ReportGroup> groupList = new ArrayList<ReportGroup>();
    for (RoleReportPrivilege rrp : getReportPrivileges()) {
      groupList.add(rrp.getReportGroup());
    }
    return groupList.toArray(new ReportGroup[groupList.size()]);
  }

  /**
   * Sets the report groups.
   *
   * @param reportGroups the report groups
   */
  public void setReportGroups(ReportGroup[] reportGroups) {
    // Indexes existing privileges by group. Example: privileges for A and B with argument [B, C]
    // keeps B, creates one for C, and leaves A in the map to be removed below.
    Map<ReportGroup, RoleReportPrivilege> map = new HashMap<ReportGroup, RoleReportPrivilege>();
    for (RoleReportPrivilege rrp : getReportPrivileges()) {
      map.put(rrp.getReportGroup(), rrp);
    }

    EntityBundle bundle = getBundle();
    for (ReportGroup reportGroup : reportGroups) {
      // remove from the map .. if its returned and not null then the item
      // already exists
      if(map.remove(reportGroup) == null) {
        RoleReportPrivilege rrp = RoleReportPrivilege.TYPE.newInstance(bundle);
        rrp.setReportGroup(reportGroup);
        addToReportPrivileges(rrp);
      }
    }

    // Whatever is still in the map was not in the argument, so its privilege is dropped. An empty
    // argument removes all of them.
    for (RoleReportPrivilege rrp : map.values()) {
      removeFromReportPrivileges(rrp);
    }
  }

  public void safeDelete() {
    // Remove this role from every user that has it before deleting it
    final EntityBundle bundle = getBundle();

    IQueryBeanResult usersByRole = PLDependencies.getRoleFinder().findAllUsersByRole(getId());
    for (Iterator iterator = usersByRole.iterator(); iterator.hasNext();) {
      UserRole userRole = (UserRole) iterator.next();
      // Each holder is added to this bundle so its role removal is saved with the role's deletion.
      UserBase user = bundle.add(userRole.getUser());
      user.removeRole(userRole.getRole());
    }

    getBundle().remove(this);
  }

  public Set<SystemPermissionType> getAllPermissions() {
    // The set merges privileges that name the same permission.
    Set<SystemPermissionType> perms = new HashSet<SystemPermissionType>();
    for (RolePrivilege rolePrivilege : getPrivileges()) {
      perms.add(rolePrivilege.getPermission());
    }
    return perms;
  }

  private void includeUserRoleChangesInBundle(Set users) {
    // Iterates a copy of the bundle's bean collection rather than the collection itself.
    final Collection beans = new ArrayList(getBundle().getBeansInBundle());

    for (Iterator iterator = beans.iterator(); iterator.hasNext();) {
      final Object o = iterator.next();
      // Beans that are not users are ignored. Users in the bundle are judged by their current,
      // possibly unsaved, roles.
      if (o instanceof UserBase) {
        final UserBase user = (UserBase) o;
        if (includesUser(user)) {
          users.add(user);
        } else {
          users.remove(user);
        }
      }
    }
  }

  private boolean includesUser(final UserBase user) {
    final UserRole[] roles = user.getRoles();
    for (UserRole role : roles) {
      // A user counts as a member if any of its UserRole entries points to a role equal to this
      // one.
      if (role.getRole().equals(this)) {
        return true;
      }
    }
    return false;
  }

}
