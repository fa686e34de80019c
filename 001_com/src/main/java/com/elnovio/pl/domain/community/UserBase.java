package com.elnovio.pl.domain.community;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.assignment.Region;
import com.elnovio.pl.domain.community.gen.UserBaseStubI;
import com.elnovio.pl.domain.community.impl.UserUtilImpl;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.exception.UserInUseException;
import com.elnovio.pl.system.exception.UserIsSupervisorException;
import com.elnovio.pl.system.security.PermissionKeys;
import com.elnovio.pl.system.security.Role;
import com.elnovio.pl.system.security.SecurityZone;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.api.community.PublicUserUtil;
import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.PublishedName;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;
import java.util.Set;

@PublishInGosu
public interface UserBase extends UserBaseStubI {

  /**
   * Interface fields are implicitly static final. This single UserUtilImpl instance is shared by
   * all users and is created when UserBase is initialized.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static final PublicUserUtil util = new UserUtilImpl();

  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult<ActivityBase> getOpenActivities();

  @Scriptable(ScriptabilityModifier.ALL)
  public int getOpenActivityCount();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public abstract boolean hasPermission(Object obj, PermissionKeys.PermissionKey key);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public abstract boolean hasPermission(PermissionKeys.StaticPermissionKey key);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public abstract boolean hasCustomPermission(Object obj, SystemPermissionType permCode);

  /**
   * Reports failure by throwing InsufficientPermissionException instead of returning a result.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public abstract void assertPermission(Object obj, PermissionKeys.PermissionKey key) throws InsufficientPermissionException;

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public abstract void assertPermission(PermissionKeys.StaticPermissionKey key) throws InsufficientPermissionException;

  /**
   * Takes a SystemPermissionType code instead of a PermissionKey, like hasCustomPermission.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public abstract void assertCustomPermission(Object obj, SystemPermissionType permCode) throws InsufficientPermissionException;

  @Scriptable(ScriptabilityModifier.UI)
  public boolean isAccountLocked();

  /**
   * Marked UI, while lockAccount and unlockAccount below are HIDDEN.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public void setAccountLocked(boolean locked);
  
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void lockAccount();
  
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void unlockAccount();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void markSuccessfulLogin();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void markFailedLogin();
  
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String getLogMessage();

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isUnrestrictedUser();

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isSystemUser();

  /**
   * Declared to throw UserInUseException and UserIsSupervisorException, so callers must handle
   * both.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void remove() throws UserInUseException, UserIsSupervisorException;
  
  @Scriptable(ScriptabilityModifier.ALL)
  public GroupBase getRootGroup();

  @Scriptable(ScriptabilityModifier.ALL)
  public List getAllGroupUsers();

  @Scriptable(ScriptabilityModifier.ALL)
  public Set getAllGroups();

  /**
   * Returns an array, whereas getMemberGroupIDs returns a List of ids.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public GroupBase[] getMemberGroups();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Set getMemberGroupsWithAncestors();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public List getMemberGroupIDs();

  /**
   * Get groups that the current user can see.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public GroupBase[] getGroupsInSecurityZones();

  /**
   * Remove a role from this user.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean removeRole(Role role);

  /**
   * Remove an attribute with this user.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean removeAttribute(Attribute attrib);

  /**
   * Remove a region from this user.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean removeRegion(Region region);
  
  /**
   * @return true if this user belongs to at least one group with a positive load factor, false otherwise.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  boolean hasLoadFactorGroups();
  
  /**
   * Return the group that has been set to be the default assignment group for this user.  Null if
   * the user has no default group (even though the user should always be assigned to at least
   * one active group with a load factor of 1 or more).
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Key getDefaultAssignmentGroupID();

  /**
   * @return True if we should support backing up vacationing users
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isSupportingVacationingUsers();

  /**
   * @return The ids of all vacationing users that this user is a backup for (if this user is a vacationing user then
   * the list is empty)
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Key[] getVacationingUsers();

  // These methods are used for backup users and vacation
  // ------------------------------------------------------------------------------------
  @PublishedName("getBackupUserId")
  @Scriptable(ScriptabilityModifier.ALL)
  public Key getBackupUserID();

  /**
   * The backup user is exposed both as an entity here and as a key through getBackupUserID.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public UserBase getBackupUser();

  /**
   * Published as setBackupUserId to match getBackupUserId, although the Java name uses the ID
   * spelling.
   */
  @PublishedName("setBackupUserId")
  @Scriptable(ScriptabilityModifier.ALL)
  public void setBackupUserID(Key backupUser);

  /**
   * Entity form of setBackupUserID.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setBackupUser(UserBase newBackupUser
    );
  // ------------------------------------------------------------------------------------

  /**
   * Get the user settings for the current user. Create one if it doesn't exist.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public UserSettingsBase getOrCreateUserSettings();

  /**
   * Determines if it is OK to delete the user
   * @return - true if it's OK
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isSafeToDelete();

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isInOrganization(OrganizationBase org);

  /**
   * Checks to see if a user has the specified role.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean hasRole(Role role);

  /**
   * Applies a restriction on the groups this user can see.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void applySecurityRestrictionOnGroup(Restriction group);

  /**
   * Applies a restriction on the set of users this user can access.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void applySecurityRestrictionOnUser(Restriction user);

  /**
   * Applies user restriction on group users.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public TableObject applySecurityRestrictionOnUserViaGroupUser(Restriction user);

  /**
   * @return True if the only users this user can access are ones in the
   * same organization.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean restrictedToOwnOrg();

  @Scriptable(ScriptabilityModifier.ALL)
  public List<SecurityZone> getSecurityZones();

  /**
   * Takes role ids as strings and returns a boolean.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean syncRoles(String[] roleIds);
}
