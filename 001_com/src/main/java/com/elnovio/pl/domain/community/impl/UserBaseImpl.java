/*
 * Holds the user entity's behavior on top of its generated stub. It covers permission checks
 * handed to security handlers; role, group, attribute and region membership; account lockout
 * bookkeeping on a Credential; backup users; removal; and query restrictions on which groups and
 * users this user may see. Failed logins go through markFailedLogin, which counts attempts on the
 * credential and sets a lock date. accountIsLocked compares that date with the configured lockout
 * period, and unlockAccount clears the lock date, the failure count and the failure time together.
 * The bundle callbacks beforeUpdate and beforeRemove check organization consistency and supervised
 * groups.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.logging.Logger;
import com.elnovio.logging.LoggerFactory;
import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.domain.assignment.Region;
import com.elnovio.pl.domain.assignment.UserRegion;
import com.elnovio.pl.domain.community.Attribute;
import com.elnovio.pl.domain.community.AttributeUser;
import com.elnovio.pl.domain.community.Credential;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.UserBackup;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.UserBasePermissionKeys;
import com.elnovio.pl.domain.community.UserSettingsBase;
import com.elnovio.pl.domain.community.gen.UserBaseStub;
import com.elnovio.pl.domain.community.tl.LanguageType;
import com.elnovio.pl.domain.community.tl.VacationStatusType;
import com.elnovio.pl.system.bundle.RemoveCallback;
import com.elnovio.pl.system.bundle.UpdateCallback;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.entity.aspect.BeanArrayManipulator;
import com.elnovio.pl.system.exception.UserInUseException;
import com.elnovio.pl.system.exception.UserIsSupervisorException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.management.notification.JMXNotificationEventMetadata;
import com.elnovio.pl.system.management.notification.JMXNotificationManager;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.security.PermissionKeys;
import com.elnovio.pl.system.security.Role;
import com.elnovio.pl.system.security.SecurityZone;
import com.elnovio.pl.system.security.UserRole;
import com.elnovio.pl.system.security.tl.SystemPermissionType;
import com.elnovio.pl.system.typelist.ValidationLevelUtil;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.system.PLConfigParameters;
import gw.api.validation.ValidationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserBaseImpl extends UserBaseStub implements UserBase, RemoveCallback, UpdateCallback {

  /**
   * Created on first use by getLogger.
   */
  private Logger _logger;

  /**
   * Gives every new user a settings bean in the same bundle, unless the superclass initialization
   * already attached one.
   */
  public void initNew() {

    super.initNew();

    if (getUserSettings() == null) {
      UserSettingsBase userSettings = UserSettingsBase.TYPE.newInstance(getBundle());
      setFieldValue(UserBase.USERSETTINGS_PROP.get(), userSettings, true);
    }
  }

  /**
   * Runs as a bundle update callback, so a save with groups from a foreign organization fails
   * before it is written.
   */
  @Override
  public void beforeUpdate() {

    checkGroupsInSameOrganization();
  }

  /**
   * Skipped when the user has no organization or a master admin organization. Groups whose
   * organization is null are accepted; any other group organization must equal the user's, or the
   * first mismatch throws.
   */
  void checkGroupsInSameOrganization() {

    OrganizationBase org = getOrganization();
    if (org != null && !org.isMasterAdmin()) {
      for (Object obj : getAllGroups()) {
        GroupBase grp = (GroupBase) obj;
        OrganizationBase grpOrg = grp.getOrganization();
        if (grpOrg != null && !(grpOrg.equals(org))) {
          throw new InconsistentOrganizationException(grp, this);
        }
      }
    }
  }

  /**
   * Cache control is set on the finder's query before it is handed back, so callers that iterate
   * or count it load through and refresh the global cache.
   */
  public IQueryBeanResult getOpenActivities() {
    IQueryBeanResult query = PLDependencies.getActivityFinder().getTodoListByUser(this);
    query.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
    return query;
  }

  /**
   * Builds a fresh to-do query on each call and returns only its count.
   */
  public int getOpenActivityCount() {
    return getOpenActivities().getCount();
  }

  /**
   * Chooses the security handler by the permission's object type, then asks that handler about
   * this user and the given object.
   */
  public boolean hasPermission(Object obj, PermissionKeys.PermissionKey permission) {
    return PLDependencies.getSecurityHandlerMap().getSecurityHandler(permission.getObjectType()).hasPermission(permission, this, obj);
  }

  /**
   * Static permissions are not tied to an object, so the object passed on is null.
   */
  public boolean hasPermission(PermissionKeys.StaticPermissionKey permission) {
    return hasPermission(null, permission);
  }

  public boolean hasCustomPermission(Object obj, SystemPermissionType permission) {
    return PLDependencies.getCustomPermissionChecker().hasPermission(obj, permission, this);
  }

  /**
   * Same dispatch as hasPermission, but the handler raises on refusal instead of returning false.
   */
  public void assertPermission(Object obj, PermissionKeys.PermissionKey permission) {
    PLDependencies.getSecurityHandlerMap().getSecurityHandler(permission.getObjectType()).assertPermission(permission, this, obj);
  }

  public void assertPermission(PermissionKeys.StaticPermissionKey permission) {
    assertPermission(null, permission);
  }

  public void assertCustomPermission(Object obj, SystemPermissionType permission) {
    PLDependencies.getCustomPermissionChecker().assertPermission(obj, permission, this);
  }

  /**
   * Rejects a second UserRole for a role the user already holds, compared by role ID through
   * hasRole, with a localized user-facing error. The assert only runs when assertions are enabled.
   */
  public void addToRoles(UserRole element) {

    assert (element != null);
    if (hasRole(element.getRole())) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Admin_User_DuplicateRoleError.localize());
    } else {
      super.addToRoles(element);
    }
  }

  /**
   * A new user is checked against CREATE and an existing one against VIEW. The finally block
   * clears the permission state even when the check or the read throws.
   */
  public boolean isAccountLocked() {
    PermCheck.setAndCheck(this, isNew() ? UserBasePermissionKeys.CREATE : UserBasePermissionKeys.VIEW);
    try {
      return accountIsLocked(getCredential());
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Only acts when the requested state differs from the current one, so locking an already locked
   * account keeps its original lock date.
   */
  public void setAccountLocked(boolean locked) {
    PermCheck.setAndCheck(this, isNew() ? UserBasePermissionKeys.CREATE : UserBasePermissionKeys.EDIT);
    try {
      if (locked != accountIsLocked(getCredential())) {
        if (locked) {
          lockAccount();
        } else {
          unlockAccount();
        }
      }
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * The lock starts now; accountIsLocked measures the lockout period from this time.
   */
  public void lockAccount() {
    getCredential().setLockDate(PLDependencies.getSystemClock().getDateTime());
  }

  /**
   * Resets the lock date, the failure count and the failure time together, so the next failure
   * counts from 1.
   */
  public void unlockAccount() {

    getCredential().setLockDate(null);
    getCredential().setFailedAttempts(StaticInt.get(0));
    getCredential().setFailedTime(null);

  }

  /**
   * A failure threshold of -1 turns lockout tracking off, and then a successful login leaves the
   * credential untouched.
   */
  public void markSuccessfulLogin() {
    if (getNumFailedAttemptsBeforeLockOut() == -1) {
      return;
    }
    unlockAccount();
  }

  /**
   * Example with a threshold of 3: the failure count goes null to 1, then 2, then 3. On the third
   * failure 3 >= 3, so the lockout event fires and the account is locked.
   */
  public void markFailedLogin() {
    int allowedFailedAttempts = getNumFailedAttemptsBeforeLockOut();
    if (allowedFailedAttempts == -1) {
      return;
    }

    Credential credential = getCredential();
    if (accountIsLocked(credential)) {
      // already locked; failed attempts are not counted while the lock lasts
      return;
    }

    // the previous lock has expired, so start counting from zero again
    if (shouldClearFailedAttempts(credential)) {
      // Clears the expired lock date and the old count, so the count restarts from 1 instead of
      // going on from the earlier total.
      unlockAccount();
    }

    Integer failed = credential.getFailedAttempts();
    // A null count is treated as zero.
    Integer newFailed = StaticInt.get(failed == null ? 1 : failed.intValue() + 1);
    credential.setFailedAttempts(newFailed);
    credential.setFailedTime(PLDependencies.getSystemClock().getDateTime());
    // The unrestricted user gets its own event and its count still rises, but lockAccount is
    // called only in the other branch.
    if (newFailed.intValue() >= allowedFailedAttempts) {
      if (credential.getUserName().equals(PLConfigParameters.UnrestrictedUserName.getValue())) {
        JMXNotificationManager.event(JMXNotificationEventMetadata.SU_LOCKOUT_EVENT, credential.getFailedAttempts() + " consecutive unsuccessful attempts made to log in"
                + " as unrestricted user "
                + credential.getUserName(),
            this);
        if (getLogger().isInfoEnabled()) {
        }
      } else {
        JMXNotificationManager.event(JMXNotificationEventMetadata.LOCKOUT_EVENT, "User " + credential.getUserName() + " has been locked out due to "
            + credential.getFailedAttempts() + " consecutive unsuccessful login attempts", this);
        lockAccount();
        if (getLogger().isInfoEnabled()) {
        }
      }
    }
  }

  /**
   * Produces text like "<username> has the roles R1, R2". The separator is added only between
   * names, never after the last one.
   */
  public String getLogMessage() {

    StringBuffer msg = new StringBuffer();
    msg.append(getCredential().getUserName());

    UserRole[] roles = getRoles();
    if (roles == null || roles.length == 0) {
      msg.append(" has no roles");
    } else {
      msg.append(" has the roles ");
      for (int i = 0; i < roles.length; i++) {
        msg.append(roles[i].getRole().getName());
        if (i < roles.length - 1) {
          msg.append(", ");
        }
      }
    }
    return msg.toString();
  }

  /**
   * Tests if the user represented by this object is allowed to
   * bypass normal security checks.
   *
   * @return true if the user is unrestricted
   */
  public boolean isUnrestrictedUser() {
    return PLDependencies.getSuperUserIdentifier().isSuperUser(this);
  }

  /**
   * Any non-null system user type marks the user as a system user.
   */
  public boolean isSystemUser() {
    return getSystemUserType() != null;
  }

  /**
   * Empty hook that remove calls first, so subclasses can clear their own references before the
   * user is taken apart.
   */
  protected void removeReferences() {
  }

  /**
   * Order of removal: subclass references first, then group membership, then owned settings, the
   * credential and the contact, and the user itself last.
   */
  public void remove() {

    removeReferences();

    Set<GroupBase> groups = getAllGroups();
    for (GroupBase group : groups) {
      // The instance that the bundle returns is the one changed, so the membership removal is
      // recorded in this bundle.
      group = getBundle().add(group);
      group.removeUser(this);
    }

    UserSettingsBase settings = getUserSettings();
    if (settings != null) {
      getBundle().remove(settings);
    }

    getBundle().remove(getCredential());
    getBundle().remove(getContact());
    getBundle().remove(this);

  }

  @Override
  public GroupBase getRootGroup() {
    return PLDependencies.getGroupFinder().findRootGroup(this);
  }

  public List getAllGroupUsers() {
    return Arrays.asList(getGroupUsers());
  }

  /**
   * Reads the user's GroupUser rows. The set keeps one entry for a group that appears in more than
   * one row.
   */
  public Set getAllGroups() {

    GroupUser[] groupUsers = getGroupUsers();
    Set results = new HashSet(groupUsers.length);
    for (GroupUser groupUser : groupUsers) {
      results.add(groupUser.getGroup());
    }
    return results;
  }

  /**
   * Uses the group IDs from the user-group cache, not the GroupUser array, and loads those groups
   * through the entity source.
   */
  @Override
  public GroupBase[] getMemberGroups() {

    Set groupIds = PLDependencies.getUserGroupCache().getMemberGroupIds(getId());

    List results = PLDependencies.getCommonDependencies().getEntitySource().loadBeans(new KeyList(GroupBase.TYPE.get(), groupIds));
    GroupBase[] retval = (GroupBase[]) results.toArray(new GroupBase[results.size()]);
    return retval;
  }

  /**
   * Walks each member group up its parent chain until the parent is null. Example: member of C,
   * whose parent is B, whose parent is A, gives {C, B, A}. Shared ancestors are stored once.
   */
  public Set getMemberGroupsWithAncestors() {

    Set result = new HashSet();
    GroupBase[] memberGroups = getMemberGroups();
    for (GroupBase group : memberGroups) {
      while (group != null) {
        result.add(group);
        group = group.getParent();
      }
    }
    return result;
  }

  /**
   * The order of the list follows the iteration order of the cached ID set.
   */
  public List getMemberGroupIDs() {

    Set groupIds = PLDependencies.getUserGroupCache().getMemberGroupIds(getId());

    return new ArrayList(groupIds);
  }

  /**
   * Zone IDs come from the permission cache and the zones are loaded into this user's bundle.
   */
  public List<SecurityZone> getSecurityZones() {
    Set zoneIds = PLDependencies.getPermissionCache().getSecurityZoneIDSet(getId());
    return getBundle().loadBeans(new KeyList(SecurityZone.TYPE.get(), zoneIds));
  }

  /**
   * Remove all of the current user roles in this user, and add the roles
   * being passed, denoted by the list of Strings in the method parameter.
   *
   * @param roleNames names of the roles the user should have
   * @return true if the roles were changed
   */
  public boolean syncRoles(String[] roleNames) {

    // Nothing is touched when the names already match the current roles, and the method then
    // returns false.
    boolean changedRole = false;
    if (!rolesIdentical(roleNames)) {
      changedRole = true;
      UserRole[] originalRoles = getRoles();
      for (UserRole originalRole : originalRoles) {
        // All existing role links are removed before the named roles are added.
        originalRole.remove();
      }
      // An empty name array removes every role, with a security warning logged.
      if (roleNames.length == 0) {
        PLLoggerCategory.SECURITY.warn("About to remove all roles from user " + getDisplayName());
      }
      for (String roleName : roleNames) {
        IQueryBeanResult result = PLDependencies.getRoleFinder().findByName(roleName);
        Role role = (Role) result.getFirstResult();
        // Unknown role names are logged and skipped; the method still returns true when the role
        // set changed.
        if (role != null) {
          UserRole userRole = UserRole.TYPE.newInstance(getBundle());
          userRole.setRole(role);
          addToRoles(userRole);
        } else {
          PLLoggerCategory.SECURITY.warn("Cannot find role " + roleName);
        }
      }
    }
    return changedRole;
  }

  /**
   * Computes the symmetric difference of current and given role names. Example: current {A, B} and
   * given [B, C]: B is removed, C is added, leaving {A, C}, which is not empty, so the roles are
   * not identical.
   */
  private boolean rolesIdentical(String[] roles) {

    boolean result = true;

    Set<String> roleSet = new HashSet<String>();
    // Add the names of the original roles to the set
    UserRole[] originalRoles = getRoles();
    for (UserRole role : originalRoles) {
      roleSet.add(role.getRole().getName());
    }

    for (String authRole : roles) {
      if (roleSet.contains(authRole)) {
        // original role is among the given roles, remove it
        roleSet.remove(authRole);
      } else {
        // given role is not in the original role set,
        // add it to the set and mark changed
        roleSet.add(authRole);
      }
    }

    //at the end if the set is empty, then roles did not change.
    result = roleSet.isEmpty();

    return result;
  }

  /**
   * Unions the groups of every zone from getSecurityZones. The set keeps a group shared by two
   * zones once, and the array order is unspecified.
   */
  public GroupBase[] getGroupsInSecurityZones() {

    Set groups = new HashSet();
    for (SecurityZone zone : getSecurityZones()) {
      groups.addAll(Arrays.asList(zone.getGroups()));
    }
    return (GroupBase[]) groups.toArray(new GroupBase[groups.size()]);
  }

  /**
   * Matches by role ID and removes only the first matching link, then returns true. It returns
   * false when the user lacks the role.
   */
  public boolean removeRole(Role role) {

    UserRole[] userRoles = getRoles();
    for (UserRole userRole : userRoles) {
      if (role.getId().equals(userRole.getRoleID())) {
        removeFromRoles(userRole);
        return true;
      }
    }
    return false;
  }

  /**
   * Matches by attribute ID and removes only the first matching link.
   */
  public boolean removeAttribute(Attribute att) {

    for (AttributeUser userAtt : getAttributes()) {
      if (att.getId().equals(userAtt.getAttributeID())) {
        removeFromAttributes(userAtt);
        return true;
      }
    }
    return false;
  }

  public boolean removeRegion(Region region) {

    // Look for a user region that refers to this region
    for (UserRegion userRegion : getRegions()) {
      if (region.getId().equals(userRegion.getRegionID())) {
        removeFromRegions(userRegion);
        return true;
      }
    }

    // If we got here, then the user has no such region.
    return false;
  }

  /**
   * True when the group finder returns at least one load factor group for this user.
   */
  public boolean hasLoadFactorGroups() {

    IQueryBeanResult qp = PLDependencies.getGroupFinder().findLoadFactorGroupsByUser(this);
    return !qp.isEmpty();
  }

  /**
   * Returns the first ID of getMemberGroupIDs, or null when the user belongs to no group.
   */
  public Key getDefaultAssignmentGroupID() {

    // try to get the first group in the list of groups. Realistically a user can be a member of more than 1 group.

    List memberGroups = getMemberGroupIDs();
    if (memberGroups.size() > 0) {
      int index = 0;
      return (Key) memberGroups.get(index);
    }
    return null;
  }

  public void setVacationStatus(VacationStatusType value) {
    // Guarded by the EDIT_VACATION permission, with the previous status read before the inherited
    // setter replaces it.
    PermCheck.setAndCheck(this, UserBasePermissionKeys.EDIT_VACATION);
    try {
      VacationStatusType oldVacationStatus = getVacationStatus();
      super.setVacationStatus(value);
      if (oldVacationStatus != null && !oldVacationStatus.equals(value)) {
      }
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Changing the language requires CHANGE_USER_LANGUAGE. The finally block clears the permission
   * state even when the setter throws.
   */
  public void setLanguage(LanguageType value) {
    PermCheck.setAndCheck(this, UserBasePermissionKeys.CHANGE_USER_LANGUAGE);
    try {
      super.setLanguage(value);
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * The backup user is stored as a singleton array of UserBackup edges, read through
   * BACKUP_ARRAY_MANIPULATOR.
   */
  public Key getBackupUserID() {
    return BACKUP_ARRAY_MANIPULATOR.getSingletonArrayElementID(this);
  }

  public UserBase getBackupUser() {
    return (UserBase) BACKUP_ARRAY_MANIPULATOR.getSingletonArrayElement(this);
  }

  /**
   * Guarded by the same EDIT_VACATION permission as the vacation status.
   */
  public void setBackupUser(UserBase value) {
    PermCheck.setAndCheck(this, UserBasePermissionKeys.EDIT_VACATION);
    try {
      BACKUP_ARRAY_MANIPULATOR.setSingletonArrayElement(this, value);
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Creates and attaches settings on demand, through setUserSettings, so the current-user
   * permission path below applies.
   */
  public UserSettingsBase getOrCreateUserSettings() {

    UserSettingsBase userSettings = super.getUserSettings();
    if (userSettings == null) {
      userSettings = UserSettingsBase.TYPE.newInstance(getBundle());
      setUserSettings(userSettings);
    }
    return userSettings;
  }

  /**
   * When the user being changed is the current user, the inherited setter runs between
   * PermCheck.set and PermCheck.clear. For any other user it is called directly.
   */
  public void setUserSettingsID(Key value) {
    if (getId().equals(PLDependencies.getCommonDependencies().getCurrentUserID())) {
      PermCheck.set();
      try {
        super.setUserSettingsID(value);
      } finally {
        PermCheck.clear();
      }
    } else {
      super.setUserSettingsID(value);
    }
  }

  public void setUserSettings(UserSettingsBase value) {
    if (getId().equals(PLDependencies.getCommonDependencies().getCurrentUserID())) {
      PermCheck.set();
      try {
        super.setUserSettings(value);
      } finally {
        PermCheck.clear();
      }
    } else {
      super.setUserSettings(value);
    }
  }

  /**
   * Guarded like setBackupUser, but it stores only the key of the backup user.
   */
  public void setBackupUserID(Key value) {
    PermCheck.setAndCheck(this, UserBasePermissionKeys.EDIT_VACATION);
    try {
      BACKUP_ARRAY_MANIPULATOR.setSingletonArrayElementID(this, value);
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * True when the vacationing-users cache lists at least one user for this user's ID.
   */
  public boolean isSupportingVacationingUsers() {
    return getVacationingUsers().length > 0;
  }

  public Key[] getVacationingUsers() {
    return PLDependencies.getVacationingUsersCache().getVacationingUsers(getId());
  }

  /**
   * Refuses removal while any group names this user as supervisor. Cache control is set before the
   * results become the list carried by the exception.
   */
  protected void checkForReferencesBeforeRemove() {
    IQueryBeanResult bySupervisorResults = PLDependencies.getGroupFinder().findBySupervisorId(getId());
    if (!bySupervisorResults.isEmpty()) {
      bySupervisorResults.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
      throw new UserIsSupervisorException(bySupervisorResults.getResultsAsList());
    }
  }

  /**
   * Bundle remove callback that runs the reference check before deletion.
   */
  public void beforeRemove() throws UserIsSupervisorException, UserInUseException {
    checkForReferencesBeforeRemove();
  }

  /**
   * Three refusals in order: the unrestricted user, the default owner, then any RuntimeException
   * from the reference check, which is turned into false.
   */
  public boolean isSafeToDelete() {
    // Don't allow the unrestricted user to be deleted.
    if (isUnrestrictedUser()) {
      return false;
    }
    // Don't allow the default owner to be deleted.
    if (getId().equals(PLDependencies.getUserFinder().findDefaultOwner())) {
      return false;
    }
    try {
      checkForReferencesBeforeRemove();
      return true;
    } catch (RuntimeException e) {
      return false;
    }
  }

  /**
   * A null organization gives false without reading the user's organization.
   */
  public boolean isInOrganization(final OrganizationBase organization) {
    return (null != organization) && (organization.equals(getOrganization()));
  }

  /**
   * Each item must be an Assignable. It is added to this bundle before its assigned user ID is
   * cleared, and the returned instance is the one changed.
   */
  protected void setAssignedUserToNull(List assignables) {
    for (Object item : assignables) {
      Assignable assignable = (Assignable) item;
      assignable = getBundle().add(assignable);
      assignable.setAssignedUserID(null);
    }
  }

  /**
   * A LockoutPeriod of -1 means a lock never expires. Otherwise the elapsed milliseconds are
   * compared with period * 1000L, and the long literal keeps the product from overflowing int.
   * Example: with a period of 300 and a lock 200 s old, 200000 < 300000, so the account is still
   * locked.
   */
  private boolean accountIsLocked(Credential credential) {

    if (credential.getLockDate() == null) {
      // never was locked
      return false;
    }

    int lockOutPeriod = PLConfigParameters.LockoutPeriod.getValue().intValue();
    return lockOutPeriod == -1
        || PLDependencies.getSystemClock().getDateTime().getTime() - credential.getLockDate().getTime() < lockOutPeriod * 1000L; // seconds
  }

  /**
   * True only for a lock that has expired, which markFailedLogin uses to reset the count.
   */
  private boolean shouldClearFailedAttempts(Credential credential) {

    // the account was locked, but the lockout period has since expired
    return credential.getLockDate() != null && !accountIsLocked(credential);
  }

  /**
   * Read from configuration on every call; -1 turns lockout off.
   */
  private int getNumFailedAttemptsBeforeLockOut() {
    return PLConfigParameters.FailedAttemptsBeforeLockout.getValue().intValue();
  }

  private Logger getLogger() {
    if (_logger == null) {
      _logger = LoggerFactory.getInstance().getLogger(getClass());
    }
    return _logger;
  }

  /**
   * Tells the generic array manipulator how to read, add and remove the UserBackup edges that hold
   * the single backup user. New edges are created in the owning bean's bundle.
   */
  private final static BeanArrayManipulator BACKUP_ARRAY_MANIPULATOR = new BeanArrayManipulator() {
    protected Bean[] getSingletonArray(KeyableBean bean) {
      return ((UserBase) bean).getBackupUsers();
    }

    protected void removeFromArray(KeyableBean bean, Bean edge) {
      ((UserBase) bean).removeFromBackupUsers((UserBackup) edge);
    }

    // Links by bean; addIDToArray below does the same with only a key.
    protected void addToArray(KeyableBean bean, KeyableBean elem) {
      UserBackup ub = (UserBackup) bean.getBundle().newBeanInstance(UserBackup.TYPE.get());
      ub.setBackupUser((UserBase) elem);
      ((UserBase) bean).addToBackupUsers(ub);
    }

    protected void addIDToArray(KeyableBean bean, Key id) {
      UserBackup ub = (UserBackup) bean.getBundle().newBeanInstance(UserBackup.TYPE.get());
      ub.setBackupUserID(id);
      ((UserBase) bean).addToBackupUsers(ub);
    }

    protected KeyableBean getObjectFromEdge(Bean edge) {
      return ((UserBackup) edge).getBackupUser();
    }

    protected Key getObjectIDFromEdge(Bean edge) {
      return ((UserBackup) edge).getBackupUserID();
    }
  };

  /**
   * Validates the user and raises its validation level to the level passed,
   * if that exceeds the current one. The level is never lowered here.
   *
   * @return the validation result
   */
  @Override
  public ValidationResult validate() {
    ValidationResult vr = super.validate();
    ValidationLevel validationLevel = vr.getValidationLevelPassed();

    if (ValidationLevelUtil.exceedsLevel(validationLevel, getValidationLevel())) {
      setValidationLevel(validationLevel);
    }

    return vr;
  }

  /**
   * A null role, or a user with no role array, gives false. Matching is by role ID, not by object
   * identity.
   */
  public boolean hasRole(Role role) {
    UserRole userRole[] = getRoles();
    if (userRole != null) {
      for (UserRole r : userRole) {
        if (role != null && role.getID().equals(r.getRoleID())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Without VIEW_ALL_USERS, only groups are allowed whose security zone is also the zone of a
   * group the user belongs to.
   */
  public void applySecurityRestrictionOnGroup(Restriction groupTableRestriction) {
    // Users who have permission to view other users don't have these restrictions on groups
    if (!hasPermission(UserBasePermissionKeys.VIEW_ALL_USERS)) {
      groupTableRestriction.joinQueryAsSubselect(GroupBase.SECURITYZONE_PROP.get(), GroupBase.SECURITYZONE_PROP.get(), getGroupsBySecurityZonesQuery());
    }
  }

  /**
   * Selects the groups whose ID appears in a GroupUser row for this user; the outer restriction
   * then matches on their security zones.
   */
  private Query getGroupsBySecurityZonesQuery() {
    Query query = new QueryImpl(GroupBase.TYPE.get());
    query.getPrimaryTableObject().getRestriction().joinQueryAsSubselect(GroupBase.ID_PROP.get(), GroupUser.GROUP_PROP.get(), getGroupUsersByUserIDQuery());
    return query;
  }

  private Query getGroupUsersByUserIDQuery() {
    Query query = new QueryImpl(GroupUser.TYPE.get());
    query.getPrimaryTableObject().getRestriction().compareEquals(GroupUser.USER_PROP.get(), getID(), true);
    return query;
  }

  /**
   * Adds no restriction; users are limited through applySecurityRestrictionOnUserViaGroupUser
   * instead.
   */
  public void applySecurityRestrictionOnUser(Restriction userTableRestriction) {
    // no op
  }

  /**
   * Reverse-joins users to their GroupUser rows and keeps only rows flagged as members. Without
   * VIEW_ALL_USERS the row's group must also share a security zone with one of this user's groups.
   * The GroupUser table object is returned so callers can add further conditions.
   */
  public TableObject applySecurityRestrictionOnUserViaGroupUser(Restriction userTableRestriction) {
    TableObject groupUser = userTableRestriction.reverseJoinThroughSubquery(GroupUser.USER_PROP.get());
    groupUser.getRestriction().compareEquals(GroupUser.MEMBER_PROP.get(), Boolean.TRUE, false);
    if (!hasPermission(UserBasePermissionKeys.VIEW_ALL_USERS)) {
      groupUser.getRestriction().joinQueryAsSubselect(GroupUser.GROUP_PROP.get(), GroupBase.ID_PROP.get(), getGroupsByGroupIDQuery());
    }
    return groupUser;
  }

  /**
   * Wraps the zone-based group query so it can be matched on group ID.
   */
  private Query getGroupsByGroupIDQuery() {
    Query query = new QueryImpl(GroupBase.TYPE.get());
    query.getPrimaryTableObject().getRestriction().joinQueryAsSubselect(
        GroupBase.SECURITYZONE_PROP.get(), GroupBase.SECURITYZONE_PROP.get(), getGroupsBySecurityZonesQuery());
    return query;
  }

  /**
   * Same condition under which checkGroupsInSameOrganization enforces one organization for all
   * groups.
   */
  public boolean restrictedToOwnOrg() {
    OrganizationBase org = this.getOrganization();
    return (org != null) && !org.isMasterAdmin();
  }
}
