package com.elnovio.pl.system.security;

import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.report.ReportGroup;
import com.elnovio.pl.system.security.gen.RoleStubI;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.api.admin.PublicRoleFinder;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;
import java.util.Set;

/**
 * A Role owns {@link RolePrivilege}s to which it assigns users.
 * Each {@link RolePrivilege} is tied to a specific {@link SystemPermissionType}.
 */
@PublishInGosu
public interface Role extends RoleStubI {

  /**
   * Interface fields are implicitly public, static and final, so every caller shares this one
   * finder instance. The methods below differ in exposure: getAllUsers is marked for UI scripting
   * only, while safeDelete and getAllPermissions are marked hidden.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  final PublicRoleFinder finder = new PublicRoleFinder();

  /**
   * Gets the list of users with this role, possibly unsaved, waiting to be removed
   *
   * @return All current users with this role
   */
  @Scriptable(ScriptabilityModifier.UI)
  List getAllUsers();

  /**
   * Gets only those UserRoles which are currently assigned to this role
   * Use this if you are going to manage non-processExecutionAuthority updates on the role
   *
   * @return persisted UserRole relationships to this role
   */
  @Scriptable(ScriptabilityModifier.ALL)
  UserRole[] getAllUserRoles();

  /**
   * Gets array of all users currently assigned to this role.
   * Use this if you want to execute a getter only on non-inactive users
   *
   * @return current active users relationships to this role
   */
  @Scriptable(ScriptabilityModifier.ALL)
  UserBase[] getAllUsersArray();

  /**
   * Ties a non-inactive {@link UserBase} to this role
   *
   * @param user the selected user
   */
  @Scriptable(ScriptabilityModifier.ALL)
  void addRoleToUser(UserBase user);

  /**
   * If the {@link UserBase} is assigned to this role, this removes them
   *
   * @param user the {@link UserBase} to remove
   */
  @Scriptable(ScriptabilityModifier.ALL)
  void removeRoleFromUser(UserBase user);

  /**
   * Returns an array of associations to ReportGroups this role has with its list of users
   * These ReportGroups can be used by reporting to filter reports available to that user
   * @return array of ReportGroup associations
   */
  @Scriptable(ScriptabilityModifier.ALL)
  ReportGroup[] getReportGroups();

  /**
   * Sets the ReportGroups associated with this role
   * This enables filtering the reporting ReportGroups available to this users assigned to this role.
   * @param reportGroups array of ReportGroup to set
   */
  @Scriptable(ScriptabilityModifier.ALL)
  void setReportGroups(ReportGroup[] reportGroups);

  /**
   * Cleans the Role before deleting it.
   * It make UserRoles inactive or remove them based on whether they are system or not.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  void safeDelete();

  /**
   * Returns all Permissions regardless of whether they're assigned to Role or not.
   *
   * @return An collection of all permissions.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  Set<SystemPermissionType> getAllPermissions();

  /**
   * Sets the organization of the current role. Every role must have an organization.
   *
   * @param organization The organization to assign.
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  void setOrganization(OrganizationBase organization);

  /**
   * Gets the organization of the current role. Every role must have an organization.
   *
   * @return The organization assigned.
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  OrganizationBase getOrganization();
}
