package com.elnovio.pl.domain.community.impl;

import com.elnovio._generated.security.UserPermKeys;
import com.elnovio.pl.domain.validation.impl.ValidatableImpl;
import com.elnovio.pl.domain.validation.impl.ValidatableInternalMethods;
import com.elnovio.pl.system.bundle.RemoveCallback;
import com.elnovio.pl.system.bundle.UpdateCallback;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.entity.aspect.BeanArrayManipulator;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.exception.UserInUseException;
import com.elnovio.pl.system.exception.UserIsSupervisorException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.security.PermissionKey;
import com.elnovio.pl.system.security.StaticPermissionKey;
import com.elnovio.pl.system.typelist.ValidationLevelUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.Activity;
import entity.Assignable;
import entity.Attribute;
import entity.AttributeUser;
import entity.Credential;
import entity.Group;
import entity.GroupUser;
import entity.KeyableBean;
import entity.Organization;
import entity.Region;
import entity.Role;
import entity.SecurityZone;
import entity.User;
import entity.UserBackup;
import entity.UserRegion;
import entity.UserRole;
import entity.UserSettings;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.locale.DisplayKey;
import gw.api.system.ExternalUserAccessMode;
import gw.api.system.PLConfigParameters;
import gw.api.validation.ValidationResult;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;
import gw.pl.util.StaticInt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import typekey.Country;
import typekey.LanguageType;
import typekey.LocaleType;
import typekey.PhoneCountryCode;
import typekey.SystemPermissionType;
import typekey.VacationStatusType;
import typekey.ValidationLevel;

/**
 * Implementation class for {@link entity.User}.
 */



public class UserImpl
    extends AbstractEditableRetireableBeanProxy
    implements RemoveCallback, UpdateCallback, UserInternalMethods, ValidatableInternalMethods

{   
    private final ValidatableImpl _validatableDelegate;
    /**
     * Creates a new instance.
     * @param owner the user this implementation belongs to
     */
    public UserImpl(User owner) {
        super(owner);
        _validatableDelegate = new ValidatableImpl(owner) ;
    }

    /**
     * Delegate method to access the owner's implementation of this method.
     */
    protected User getOwner() {
        return (User) super.getOwner();
    }

    /**
     *
     * @see com.elnovio.pl.system.entity.EntityInstance#initNew
     */
    public void initNew() {
        super.initNew();
        // only create UserSettings if not already present
        if( getOwner().getUserSettings() == null) {
            UserSettings userSettings = new UserSettings(getOwner().getBundle());
            getOwner().setFieldValue(User.USERSETTINGS_PROP.get(), userSettings);
          
        }

    }

    /**
     * @see com.elnovio.pl.system.bundle.UpdateCallback#beforeUpdate()
     */
    public void beforeUpdate() {
        checkGroupMembershipConsistentWithOrganization();
    }

    /**
     * Checks whether this user is consistent with its group membership.
     * See {@link #beforeUpdate()}.
     */
    void checkGroupMembershipConsistentWithOrganization() {
        Organization org = getOwner().getOrganization();

        // only check users that belong to an organization other than the master admin one
        if (org == null || org.isMasterAdmin()) {
             return ;
        }
        
        // In fully restricted mode every group must share the user's organization. In
        // protect-internal mode, users of a non-carrier organization may not be in any carrier
        // group. Groups with no organization pass both checks.
        if (ExternalUserAccessMode.isFullyRestricted()) {
            checkGroupsInSameOrganization();
        } else if (!org.isCarrier() &&
                   ExternalUserAccessMode.isProtectInternal()) {
            checkGroupsHaveExternalOrganizations();
        }
    }

    /**
     * Checks whether all groups that the user is contained in are members of the
     * same organization as the user.
     * @throws InconsistentOrganizationException the group and user disagree on organization
     */
    void checkGroupsInSameOrganization() {
        Organization org = getOwner().getOrganization();

        // The guard is repeated because this method can be called without going through
        // checkGroupMembershipConsistentWithOrganization.
        if (org == null || org.isMasterAdmin()) {
            return ;
        }
        for ( Object obj : getOwner().getAllGroups() ) {
            Group grp = (Group) obj;
            Organization grpOrg = grp.getOrganization() ;
            if (grpOrg != null && !grpOrg.equals(org))
            {
                throw new InconsistentOrganizationException(grp, getOwner()) ;
            }
        }

    }

    /**
     * Checks that none of the groups the user is contained in belongs to the
     * carrier organization.
     * @throws InconsistentOrganizationException the group and user disagree on organization
     */
    void checkGroupsHaveExternalOrganizations() {
        for ( Object obj : getOwner().getAllGroups() )
        {
            Group grp = (Group) obj;
            Organization grpOrg = grp.getOrganization() ;
            if (grpOrg != null && grpOrg.isCarrier())
            {
                throw new InconsistentOrganizationException(grp, getOwner()) ;
            }
        }

    }

    /**
     * See {@link UserInternalMethods#getOpenActivities}.
     */
    public IQueryBeanResult<Activity> getOpenActivities() {
        IQueryBeanResult<?> query = PLDependencies.getActivityFinder().getTodoListByUser(getOwner());
        query.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
        return (IQueryBeanResult) query;
    }

    /**
     * See {@link UserInternalMethods#getOpenActivityCount}.
     */
    public int getOpenActivityCount() {
        return getOwner().getOpenActivities().getCount() ;
      
    }

    /**
     * See {@link KeyableBeanInternalMethods#hasPermission(Object, PermissionKey)}.
     */
    public boolean hasPermission(Object object, PermissionKey perm) {
        return perm.hasPermission(getOwner(), object);
    }

    /**
     * See {@link KeyableBeanInternalMethods#hasPermission(StaticPermissionKey)}.
     */
    public boolean hasPermission(StaticPermissionKey perm) {
        // A static key is checked with no target object.
        return hasPermission(null, perm);
    }

    /**
     * See {@link KeyableBeanInternalMethods#hasPermission(PermissionKey)}.
     */
    public boolean hasPermission(PermissionKey perm) {
        return hasPermission(null, perm);
    }

    /**
     * See {@link KeyableBeanInternalMethods#hasCustomPermission}.
     */
    public boolean hasCustomPermission(Object object, SystemPermissionType perm) {
        // The unrestricted user has every custom permission. For others only the cached
        // permissions of the user's ID count; the object argument is not used.
        if (getOwner().isUnrestrictedUser()) {
            return true;
        }
        return PLDependencies.getPermissionCache().hasPermission(getOwner().getID(), perm);
    }

    /**
     * See {@link KeyableBeanInternalMethods#assertPermission(Object, PermissionKey)}.
     */
    public void assertPermission(Object object, PermissionKey perm) {
        if (!perm.hasPermission(getOwner(), object)) {
            throw new InsufficientPermissionException(perm.getExceptionMessage());
        }
    }

    /**
     * See {@link KeyableBeanInternalMethods#assertPermission(StaticPermissionKey)}.
     */
    public void assertPermission(StaticPermissionKey perm) {
        assertPermission(null, perm);
    }

    /**
     * See {@link KeyableBeanInternalMethods#assertPermission(PermissionKey)}.
     */
    public void assertPermission(PermissionKey perm) {
        assertPermission(null, perm);
    }

    /**
     * See {@link KeyableBeanInternalMethods#assertCustomPermission}.
     */
    public void assertCustomPermission(Object object, SystemPermissionType perm) {
        if (!hasCustomPermission(object, perm)) {
            throw new InsufficientPermissionException(DisplayKey.get("Java.Error.Permission.Generic", perm));
        }
    }

    /**
     * See {@link UserInternalMethods#addToRoles}.
     */
    public void addToRoles(UserRole element) {
        assert (element!=null);
        // A role the user already holds is rejected with a message the user can see, so the same
        // role is never attached twice. The null assert only runs with assertions enabled.
        if (getOwner().hasRole(element.getRole())) {
            throw new UserDisplayableException(DisplayKey.get("Java.Admin.User.DuplicateRoleError"));
        } else {
            InternalMethods.asUserInternal(getOwner()).addArrayElement(User.ROLES_PROP.get(), element);
        }
    }

    /**
     * See {@link UserInternalMethods#isAccountLocked}.
     * Accesses credential information necessary for login.
     */
    public boolean isAccountLocked() {
        // New users are checked against the create permission, existing ones against view. The
        // permission context is cleared in finally, so it never outlives the call even when the
        // check or the read throws.
        PermCheck.setAndCheck(getOwner(), (getOwner().isNew() ? UserPermKeys.CREATE : UserPermKeys.VIEW));
        try {
            return accountIsLocked(getOwner().getCredential());
        }
        finally {
            PermCheck.clear();
        }
    }

    /**
     * See {@link UserInternalMethods#setAccountLocked}.
     * @param locked if <code>true</code> then lock the account, otherwise unlock the account
     */
    public void setAccountLocked(boolean locked) {
        PermCheck.setAndCheck(getOwner(), (getOwner().isNew() ? UserPermKeys.CREATE : UserPermKeys.EDIT));
        try {
            // Nothing is written when the account is already in the requested state. Unlocking
            // also clears the failure count and failure time.
            if (locked != accountIsLocked(getOwner().getCredential())) {
                if (locked) {
                    lockAccount();
                } else {
                    unlockAccount();
                }
            }
        }
        finally {
            PermCheck.clear();
        }
    }

    /**
     * Locks the user account of this user.
     */
    public void lockAccount() {
        getOwner().getCredential().setLockDate(PLDependencies.getSystemClock().getDateTime()) ;
    }

    /**
     * Unlocks the user account of this user.
     */
    public void unlockAccount() {
        // The three fields are reset together so that a later failure starts counting from 1 with
        // no stale time.
        getOwner().getCredential().setLockDate(null) ;
        getOwner().getCredential().setFailedAttempts(StaticInt.get(0)) ;
        getOwner().getCredential().setFailedTime(null) ;
    }

    /**
     * See {@link UserInternalMethods#markSuccessfulLogin}.
     */
    public void markSuccessfulLogin() {
        // With lockout turned off there are no counters to reset, so a successful login writes
        // nothing.
        if (getNumFailedAttemptsBeforeLockOut() != -1) {
             unlockAccount();
        }
    }

    /**
     * See {@link UserInternalMethods#markFailedLogin}.
     */
    public void markFailedLogin() {
        // A FailedAttemptsBeforeLockout of -1 turns off counting and lockout entirely. While the
        // account is locked, further failures are not counted and do not move the failure time.
        int allowedFailedAttempts = getNumFailedAttemptsBeforeLockOut() ;
        if (allowedFailedAttempts != -1) {
            Credential credential = getOwner().getCredential() ;
            if (!accountIsLocked(credential)) {
                // The reset must come before the increment below, otherwise the count carried over
                // from the expired lock would push the user straight back over the limit.
                if (shouldClearFailedAttempts(credential)) {
                    unlockAccount() ;
                }
                Integer failed = credential.getFailedAttempts() ;
                // A null count is treated as zero, so the first recorded failure stores 1.
                Integer newFailed = StaticInt.get((failed==null) ? (1) : (failed.intValue()+1)) ;
                credential.setFailedAttempts(newFailed) ;
                credential.setFailedTime(PLDependencies.getSystemClock().getDateTime()) ;
                // With a limit of 3, the third consecutive failure reaches the limit. The
                // comparison is >= so that every later failure also reaches it.
                if (newFailed.intValue() >= allowedFailedAttempts) {
                    // The unrestricted user is never locked here; the count keeps growing and each
                    // failure at or past the limit only raises a notification. Other users get a
                    // notification and a lock date, and the next failures are then skipped until
                    // the lock lapses.
                    if (credential.getUserName().equals(PLConfigParameters.UnrestrictedUserName.getValue())) {
                        ServerDependencies.getConfigurationComponent() .getMonitorMBean().getSuLockoutEventHandler().processNotification(credential.getFailedAttempts() + " consecutive unsuccessful attempts made to log in as unrestricted user " + credential.getUserName(), User.class.getName()) ;
                    } else {
                        ServerDependencies.getConfigurationComponent() .getMonitorMBean().getLockoutEventHandler().processNotification("User " + credential.getUserName() + " has been locked out due to " + credential.getFailedAttempts() + " consecutive unsuccessful login attempts", User.class.getName());
                        lockAccount() ;
                    }
                }
            }
        }
    }

    /**
     * See {@link UserInternalMethods#getLogMessage}.
     * @return user and role information
     */
    public String getLogMessage() {
        // For example, "jdoe has the roles Adjuster, Manager", or "jdoe has no roles" when the
        // array is empty or null.
        StringBuilder msg = new StringBuilder() ;
        msg.append(getOwner().getCredential().getUserName()) ;

        UserRole[] roles = getOwner().getRoles() ;
        if (roles != null && roles.length != 0)
        {
            msg.append(" has the roles ") ;
            for (int i=0; i<roles.length; i++)
            {
                msg.append(roles[i].getRole().getName()) ;
                if (i < roles.length-1)
                {
                    msg.append(", ") ;
                }
            }
        } else
        {
            msg.append(" has no roles") ;
        }
        return msg.toString() ;
    }

    /**
     * See {@link UserInternalMethods#isUnrestrictedUser }.
     */
    public boolean isUnrestrictedUser() {
        return PLDependencies.getSuperUserIdentifier().isSuperUser(getOwner());
    }

    /**
     * See {@link UserInternalMethods#isSystemUser }.
     */
    public boolean isSystemUser() {
        return getOwner().getSystemUserType() != null ;
    }

    /**
     * Does nothing in this class; subclasses may override it to remove references
     * before the user is removed.
     */
    protected void removeReferences()
    {
    }

    /**
     * Remove a user from the DB.
     */
    public void remove()
    {
        // Order matters: subclass references go first, then group memberships, then dependent
        // rows, and the user itself last.
        removeReferences();

        // remove from all groups
        Set<Group> groups = getOwner().getAllGroups() ;

        for (Group group : groups)
        {
            // Groups may belong to another bundle; the instance returned by add is the one in this
            // bundle and must be used for the change.
            group = getOwner().getBundle().add(group);
            group.removeUser(getOwner()) ;
        }

        UserSettings settings = getOwner().getUserSettings() ;
        // clear out dependent entities
        if (settings != null) {
            getOwner().getBundle().delete(settings) ;
        }        

        getOwner().getBundle().delete(getOwner().getCredential()) ;
        // Credential and contact are deleted with no null check, unlike the settings above.
        getOwner().getBundle().delete(getOwner().getContact()) ;
        getOwner().getBundle().delete(getOwner()) ;
    }

    /**
     * Return the root Group for this user.
     * @return root Group
     */
    public Group getRootGroup() {
        return PLDependencies.getGroupFinder().findRootGroup(getOwner()); 
    }

    /**
     *  See {@link UserInternalMethods#getAllGroupUsers()}.
     */
    public List getAllGroupUsers() {
        return Arrays.asList(getOwner().getGroupUsers()); 
    }

    public Set getAllGroups() {
        // A set is used because several GroupUser rows can point at the same group.
        GroupUser[] groupUsers = getOwner().getGroupUsers();
        Set<Group> results = new HashSet<Group>(groupUsers.length);
        for (GroupUser groupUser : groupUsers) {
            results.add(groupUser.getGroup()) ;
        }
        return results;
    }

    public Group[] getMemberGroups() {
        // Membership comes from the user group cache, not from this user's GroupUser array, so it
        // reflects the cached state.
        Set groupIds = PLDependencies.getUserGroupCache().getMemberGroupIds(getOwner().getID());
        List results = PLDependencies.getCommonDependencies().getEntitySource().loadBeans(new KeyList(Group.TYPE.get(), groupIds));
        return (Group[])results.toArray(new Group[results.size()]);
    }

    /**
     * Returns the groups the user is a member of, together with all their ancestor groups.
     * @return A set of User's groups
     */
    public Set getMemberGroupsWithAncestors(){
        Set<Group> result = new HashSet<Group>() ;
        for (Group group : getMemberGroups()){
            // Walks each group up to the root. The set keeps shared ancestors only once when
            // several member groups have the same parent chain.
            while (group != null){
                result.add(group) ;
                group = group.getParent() ;
            }
        }
        return result ;
    }

    /**
     * See {@link UserInternalMethods#getMemberGroupIDs()}.
     */
    public List getMemberGroupIDs() {
        Set groupIds = PLDependencies.getUserGroupCache().getMemberGroupIds(getOwner().getID());
        return new ArrayList<Key>(groupIds);
    }

    /**
     * Returns the security zones of this user.
     */
    public List<SecurityZone> getSecurityZones() {
        Set zoneIds = PLDependencies.getPermissionCache().getSecurityZoneIDSet(getOwner().getID());
        return InternalMethods.asBundleInternal(getOwner().getBundle()).loadBeans(new KeyList(SecurityZone.TYPE.get(), zoneIds));
    }

    /**
     * Replaces the user's roles with the named roles if they differ.
     * @return whether the roles were changed
     */
    public boolean syncRoles(String[] roleNames) {
        boolean changedRole = false;
        // All current roles are dropped and the requested ones added again, rather than only the
        // difference. Names with no matching role are logged and skipped, so the return value can
        // be true even when fewer roles than requested were added.
        if(!rolesIdentical(roleNames)) {
            changedRole = true;
            UserRole[] originalRoles = getOwner().getRoles();
            for (UserRole originalRole : originalRoles) {
                originalRole.remove();
            }
            // An empty request is allowed and leaves the user with no roles; it is logged as a
            // warning.
            if (roleNames.length==0) {
                PLLoggerCategory.SECURITY.warn("About to remove all roles from user " + getOwner().getDisplayName());
            } else {
                // A name repeated in roleNames reaches addToRoles a second time, which throws if
                // the user already holds that role.
                for (String roleName : roleNames) {
                    IQueryBeanResult result = PLDependencies.getRoleFinder().findByName(roleName);
                    Role role = (Role) result.getFirstResult();
                    if (role!=null) {
                        UserRole userRole = new UserRole(getOwner().getBundle());
                        userRole.setRole(role);
                        getOwner().addToRoles(userRole);
                    }
                    else {
                        PLLoggerCategory.SECURITY.warn("Cannot find role " + roleName);
                    }
                }
            }
        }
        return changedRole;
    }


    private boolean rolesIdentical(String[] roles){
        Set<String> roleSet = new HashSet<String>();
        UserRole[] originalRoles = getOwner().getRoles();
        for (UserRole role : originalRoles) {
            roleSet.add(role.getRole().getName());
        }
        // Each name toggles its presence in the set, so what remains is the difference between
        // current and requested names and the result is true only when nothing remains. A name
        // given twice toggles twice: current {A} with request [A, A] is not identical, and current
        // {} with request [B, B] counts as identical.
        for(String authRole : roles) {
            if(roleSet.contains(authRole)) {
                roleSet.remove(authRole);
            } else {
                roleSet.add(authRole);
            }
        }
        return roleSet.isEmpty();
    }


    /**
     * Returns the groups in all security zones of this user.
     * @return {@link Group}[] An array of the groups in zones the user belongs to
     */
    public Group[] getGroupsInSecurityZones() {
        Set<Group> groups = new HashSet<Group>();
        for (SecurityZone zone : getOwner().getSecurityZones()) {
            groups.addAll(Arrays.asList(zone.getGroups()));
        }
        return groups.toArray(new Group[groups.size()]);
    }

    /**
     * See {@link UserInternalMethods#removeRole(entity.Role)}.
     * @param role Role to be removed
     * @return Boolean indicating if the removal has been successful
     */
    public boolean removeRole(Role role) {
        UserRole[] userRoles = getOwner().getRoles() ;
        for(UserRole userRole : userRoles) {
            // Only the first matching row is removed. The role must not be null.
            if(role.getID().equals(InternalMethods.asUserRoleInternal(userRole).getRoleID())) {
                getOwner().removeFromRoles(userRole) ;
                return true ;
            }
        }
        return false ;
    }

    /**
     * See {@link UserInternalMethods#removeAttribute}.
     * @param att Attribute to be deleted
     * @return boolean indicating whether the removal was successful
     */
    public boolean removeAttribute(Attribute att) {
        for(AttributeUser userAtt : getOwner().getAttributes() ) {
            // Only the first matching row is removed. The attribute must not be null.
            if(att.getID().equals(InternalMethods.asAttributeUserInternal(userAtt).getAttributeID())) {
                getOwner().removeFromAttributes(userAtt);
                return true ;
            }
        }
        return false ;
    }

    /**
     * See {@link User#removeRegion(entity.Region)}.
     */
    public boolean removeRegion(Region region) {
        for(UserRegion userRegion : getOwner().getRegions() ) {
            // Only the first matching row is removed. The region must not be null.
            if(region.getID().equals(InternalMethods.asUserRegionInternal(userRegion).getRegionID())) {
                getOwner().removeFromRegions(userRegion) ;
                return true ;
            }
        }
        return false ;
    }


    /**
     * See {@link UserInternalMethods#hasLoadFactorGroups}.
     * @return boolean indicating whether this belongs to load factor groups
     */
    public boolean hasLoadFactorGroups() {
        IQueryBeanResult qp = PLDependencies.getGroupFinder().findLoadFactorGroupsByUser(getOwner());
        return !qp.isEmpty();
    }

    /**
     * See {@link UserInternalMethods#getDefaultAssignmentGroupID()}.
     */ 
    public Key getDefaultAssignmentGroupID() {
        // return the first member group ID, if any
        List memberGroups = getMemberGroupIDs() ;
        // The list is built from the cache's set, so which ID is first follows that set's
        // iteration order. Null is returned when the user belongs to no group.
        if (memberGroups.size() > 0) {
            return (Key) memberGroups.get(0) ;
        } else {
            return null ;
        }
    }

    /**
     * @see User#setVacationStatus(typekey.VacationStatusType value)
     * @param value The status to be set
     */
    public void setVacationStatus(VacationStatusType value) {
        PermCheck.setAndCheck(getOwner(), UserPermKeys.EDITVACATION);
        try {
            VacationStatusType oldVacationStatus = getOwner().getVacationStatus();
            getOwner().setFieldValue(User.VACATIONSTATUS_PROP.get(), value);
            if (oldVacationStatus != null && !oldVacationStatus.equals(value)) {
            }
        } finally {
            PermCheck.clear();
        }
    }

    /**
     * @see User#setLanguage(typekey.LanguageType value)
     * @param value The language of the user
     */
    public void setLanguage(LanguageType value) {
        PermCheck.setAndCheck(getOwner(), UserPermKeys.USEREDITLANG);
        try {
            getOwner().setFieldValue(User.LANGUAGE_PROP.get(), value);
            
        } finally {
            PermCheck.clear();
        }
    }

    /**
     * @param value Locale
     * @see User#setLocale(typekey.LocaleType value)
     */
    public void setLocale(LocaleType value) {
        PermCheck.setAndCheck(getOwner(), UserPermKeys.USEREDITLANG);
        try {
            getOwner().setFieldValue(User.LOCALE_PROP.get(), value);
            
        } finally {
            PermCheck.clear();
        }
    }

    /**
     * @param value Country
     * @see User#setDefaultCountry(typekey.Country value)
     */
    public void setDefaultCountry(Country value) {
        PermCheck.setAndCheck(getOwner(), UserPermKeys.USEREDITLANG);
        try {
            getOwner().setFieldValue(User.DEFAULTCOUNTRY_PROP.get(), value);
            
        } finally {
            PermCheck.clear();
        }
    }

    /**
     * @param value PhoneCountryCode
     * @see User#setDefaultPhoneCountry(typekey.PhoneCountryCode value)
     */
    public void setDefaultPhoneCountry(PhoneCountryCode value) {
        PermCheck.setAndCheck(getOwner(), UserPermKeys.USEREDITLANG);
        try {
            getOwner().setFieldValue(User.DEFAULTPHONECOUNTRY_PROP.get(), value);
            
        } finally {
            PermCheck.clear();
        }
    }

    /**
     * @return Key which represents the backup-user ID
     */
    public Key getBackupUserId() {
        // The backup user is held as an array of UserBackup rows that the manipulator treats as
        // holding a single element.
        return BACKUP_ARRAY_MANIPULATOR.getSingletonArrayElementID(getOwner());
    }

    /**
     * @return User which represents the backup-user
     */
    public User getBackupUser() {
        return (User)BACKUP_ARRAY_MANIPULATOR.getSingletonArrayElement(getOwner());
    }

    /**
     * @param value To be set as the backup-user
     */
    public void setBackupUser(User value) {
        PermCheck.setAndCheck(getOwner(), UserPermKeys.EDITVACATION);
        try {
            BACKUP_ARRAY_MANIPULATOR.setSingletonArrayElement(getOwner(), value);
        } finally {
            PermCheck.clear();
        }
    }

    /**
     * @return Either exist settings or newly created user settings
     */
    public UserSettings getOrCreateUserSettings() {
        UserSettings userSettings = getOwner().getUserSettings() ;

        // Creates the settings in the owner's bundle, through setUserSettings with its permission
        // handling, only when none exist.
        if (userSettings == null) {
            userSettings = new UserSettings(getOwner().getBundle());
            getOwner().setUserSettings(userSettings);
        }

        return userSettings;
    }

    /**
     * @param value Key which represents the user setting ID
     */
    public void setUserSettingsID(Key value) {
        // the current user sets their own settings without a permission check
        if (getOwner().getID().equals(PLDependencies.getCommonDependencies().getCurrentUserID())) {
            PermCheck.set();
            try {
                getOwner().setFieldValue(User.USERSETTINGS_PROP.get(), value);
                
            } finally {
                PermCheck.clear();
            }
        } else {
            getOwner().setFieldValue(User.USERSETTINGS_PROP.get(), value);
        }
    }

    /**
     * @param value UserSettings
     */
    public void setUserSettings(UserSettings value) {
        // the current user sets their own settings without a permission check
        if (getOwner().getID().equals(PLDependencies.getCommonDependencies().getCurrentUserID())) {
            PermCheck.set();
            try {
                getOwner().setFieldValue(User.USERSETTINGS_PROP.get(), value);
                
            } finally {
                PermCheck.clear();
            }
        } else {
            getOwner().setFieldValue(User.USERSETTINGS_PROP.get(), value);
        }
    }


    /**
     * @param value to be set as the new backup-user ID
     */
    public void setBackupUserId(Key value) {
        PermCheck.setAndCheck(getOwner(), UserPermKeys.EDITVACATION);
        try {
            BACKUP_ARRAY_MANIPULATOR.setSingletonArrayElementID(getOwner(), value);
        } finally {
            PermCheck.clear();
        }
    }

    /**
     * @see com.elnovio.pl.domain.community.impl.UserInternalMethods#isSupportingVacationingUsers()
     * @return whether this user is the backup of any vacationing users
     */
    public boolean isSupportingVacationingUsers() {
        // The count comes from the vacationing-users cache, keyed by this user's ID.
        return getOwner().getVacationingUsers().length > 0;
    }

    /**
     * Returns an array of IDs of users who are currently on vacation and have this
     * user as their backup user.
     *
     * @see com.elnovio.pl.domain.community.impl.UserInternalMethods#getVacationingUsers()
     * @return IDs of vacationing users for this user
     */
    public Key[] getVacationingUsers() {
        return PLDependencies.getVacationingUsersCache().getVacationingUsers(getOwner().getID());
    }

    /**
     * Implements check for references before removing entity
     */
    protected void checkForReferencesBeforeRemove()
    {
        // Check for groups where this user is the supervisor
        IQueryBeanResult bySupervisorResults = PLDependencies.getGroupFinder().findBySupervisorId(getOwner().getID()) ;
        if (!bySupervisorResults.isEmpty())
        {
            // The cache mode is set before the results are read into the exception, so the
            // supervised groups load through the global cache.
            bySupervisorResults.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
            throw new UserIsSupervisorException(InternalMethods.asIQueryBeanResultInternal(bySupervisorResults).getResultsAsList()) ;
        }
    }

    /**
     * Checks for references before the user is removed.
     * @see com.elnovio.pl.system.bundle.RemoveCallback#beforeRemove()
     */
    public void beforeRemove()
        throws UserIsSupervisorException, UserInUseException
    {
        checkForReferencesBeforeRemove();
    }

    /**
     * Implements isSafeToDelete function to check if it is safe to delete entity
     * @see com.elnovio.pl.domain.community.impl.UserInternalMethods#isSafeToDelete() 
     */
    public boolean isSafeToDelete()
    {
        // never safe to delete the unrestricted user or the default owner
        if (getOwner().isUnrestrictedUser() ||
            getOwner().getID().equals(PLDependencies.getUserFinder().findDefaultOwner()))
        {
            return false ;
        }
        // Any RuntimeException from the reference check, not only the supervisor one, is reported
        // as not safe to delete.
        try
        {
            checkForReferencesBeforeRemove() ;
            return true ;
        } catch (RuntimeException e)
        {
            // checkForReferencesBeforeRemove throws
            // exceptions if we are not safe, catch the exception and
            // return false
            return false ;
        }
    }

    /**
     * See {@link UserInternalMethods#isInOrganization}.
     * @param organization the organization to check
     *
     */
    public boolean isInOrganization(Organization organization)
    {
        return (null != organization) && organization.equals(getOwner().getOrganization()) ;
    }

    public void setAssignedUserToNull(List assignables) {
        for (Object assignableObj : assignables) {
            Assignable assignable = (Assignable) assignableObj;
            // Each assignable is first added to the owner's bundle, and the returned instance is
            // the one that gets its assigned user cleared.
            assignable = (Assignable) getOwner().getBundle().add((KeyableBean)assignable);
            InternalMethods.asAssignableInternal(assignable).setAssignedUserID(null);
        }
    }

    ////
    //// Private implementation methods
    ////
    private boolean accountIsLocked(Credential credential) {
        // A lock date alone does not mean locked: the lock lapses once LockoutPeriod seconds have
        // passed since it, and a null lock date always means unlocked.
        if (credential.getLockDate() == null) return false ;
        int lockOutPeriod = PLConfigParameters.LockoutPeriod.getValue().intValue() ;
        // LockoutPeriod is in seconds and the clock difference is in milliseconds, hence the
        // factor of 1000. For example, a period of 900 gives 900000 ms, so an account locked
        // 600000 ms ago is still locked. A period of -1 keeps the account locked until it is
        // explicitly unlocked.
        return lockOutPeriod == -1 ||
            PLDependencies.getSystemClock().getDateTime().getTime() - credential.getLockDate().getTime() < lockOutPeriod * 1000;
    }
    /**
     * True only for a lock whose period has run out. The caller then resets the old failure count,
     * so a new failure after an expired lock counts from zero rather than relocking at once.
     */
    private boolean shouldClearFailedAttempts(Credential credential) {
        return credential.getLockDate() != null && !accountIsLocked(credential) ;
    }
    private int getNumFailedAttemptsBeforeLockOut() {
        return PLConfigParameters.FailedAttemptsBeforeLockout.getValue().intValue() ;
    }

    private Logger getLogger()
    {
        if(_logger == null)
        {
            _logger = LoggerFactory.getLogger(getOwner().getClass());
        }
        return _logger;
    }

    private Logger _logger;

    /**
     * Each array element is a UserBackup row pointing at the backup user. Adding creates a new row
     * in the owner's bundle rather than reusing one.
     */
    static private class UserBeanArrayManipulator extends BeanArrayManipulator {
        protected Bean[] getSingletonArray(KeyableBean bean) {
            return ((User) bean).getBackupUsers();
        }

        protected void removeFromArray(KeyableBean bean, Bean edge) {
            ((User) bean).removeFromBackupUsers((UserBackup) edge);
        }

        protected void addToArray(KeyableBean bean, KeyableBean elem) {
            UserBackup ub = (UserBackup) bean.getBundle().newBeanInstance(UserBackup.TYPE.get());
            ub.setBackupUser((User) elem);
            ((User) bean).addToBackupUsers(ub);
        }

        protected void addIDToArray(KeyableBean bean, Key id) {
            UserBackup ub = (UserBackup) bean.getBundle().newBeanInstance(UserBackup.TYPE.get());
            InternalMethods.asUserBackupInternal(ub).setBackupUserID(id);
            ((User) bean).addToBackupUsers(ub);
        }

        protected KeyableBean getObjectFromEdge(Bean edge) {
            return ((UserBackup) edge).getBackupUser();
        }

        protected Key getObjectIDFromEdge(Bean edge) {
            return InternalMethods.asUserBackupInternal((UserBackup) edge).getBackupUserID();
        }
    }
    static final private UserBeanArrayManipulator BACKUP_ARRAY_MANIPULATOR = new UserBeanArrayManipulator();


    public ValidationResult validate() {
        ValidationResult vr = _validatableDelegate.validate();
        ValidationLevel validationLevel = vr.getValidationLevelPassed();

        // The stored validation level is only raised, never lowered, by a validation run.
        if (ValidationLevelUtil.exceedsLevel(validationLevel, getOwner().getValidationLevel())) {
            getOwner().setValidationLevel(validationLevel);
        }
        return vr;
    }

    public void setValidationResult( ValidationResult result ){
        _validatableDelegate.setValidationResult( result );
    }
    public ValidationResult getValidationResult(){
        return _validatableDelegate.getValidationResult() ;
    }
    public void rejectSubFieldWithFlowStep(KeyableBean relatedBean, String strRelativeFieldPath,
                               ValidationLevel errorLevel, String strErrorReason,
                               ValidationLevel warningLevel, String strWarningReason, String flowStepId ) {
        _validatableDelegate.rejectSubFieldWithFlowStep(relatedBean, strRelativeFieldPath, errorLevel, strErrorReason, warningLevel, strWarningReason, flowStepId);
    }
    public void reject(ValidationLevel errorLevel, String strErrorReason, ValidationLevel warningLevel, String strWarningReason) {
        _validatableDelegate.reject(errorLevel, strErrorReason, warningLevel, strWarningReason);
    }
    public void rejectField(String strRelativeFieldPath, ValidationLevel errorLevel, String strErrorReason, ValidationLevel warningLevel, String strWarningReason){
        _validatableDelegate.rejectField(strRelativeFieldPath, errorLevel, strErrorReason, warningLevel, strWarningReason);
    }
    public void rejectSubField(KeyableBean relatedBean, String strRelativeFieldPath, ValidationLevel errorLevel, String strErrorReason, ValidationLevel warningLevel, String strWarningReason) {
      _validatableDelegate.rejectSubField(relatedBean, strRelativeFieldPath, errorLevel, strErrorReason, warningLevel, strWarningReason);
    }
    public void rejectWithFlowStep(ValidationLevel errorLevel, String strErrorReason, ValidationLevel warningLevel, String strWarningReason, String flowStepId ){
        _validatableDelegate.rejectWithFlowStep(errorLevel, strErrorReason, warningLevel, strWarningReason, flowStepId);
    }
    public void rejectFieldWithFlowStep(String strRelativeFieldPath, ValidationLevel errorLevel, String strErrorReason, ValidationLevel warningLevel, String strWarningReason, String flowStepId ) {
        _validatableDelegate.rejectFieldWithFlowStep(strRelativeFieldPath, errorLevel, strErrorReason, warningLevel, strWarningReason, flowStepId);
    }

    public boolean hasRole(Role role) {
        UserRole[] userRoles = getOwner().getRoles();
        if( userRoles != null )
        {
            for( UserRole userRole : userRoles )
            {
                // Roles are matched by ID, not by instance. A null role always gives false.
                if( role != null && role.getID().equals( InternalMethods.asUserRoleInternal(userRole).getRoleID() ) )
                {
                    return true ;
                }
            }
        }
        return false;
    }

    /**
     * Person can see all groups in same security zone as this user.
     */
    @Override
    public void applySecurityRestrictionOnGroup(Restriction groupTableRestriction) {
        // Users with VIEWALLUSERS see every group. Others see only groups whose security zone
        // matches the zone of some group they belong to.
        if (!hasPermission(UserPermKeys.VIEWALLUSERS)) {
            groupTableRestriction.joinQueryAsSubselect(Group.SECURITYZONE_PROP.get(), Group.SECURITYZONE_PROP.get(), getGroupsBySecurityZonesQuery());
        }
    }

    /* Groups this user is a member of (group IDs matched against the user's group users). */
    private Query getGroupsBySecurityZonesQuery(){
        QueryImpl query = new QueryImpl(Group.TYPE.get());
        query.setRootName("groupuser__");

        query.getPrimaryTableObject().getRestriction().joinQueryAsSubselect(Group.ID_PROP.get(), GroupUser.GROUP_PROP.get(), getGroupUsersByUserIDQuery());
        return query;
    }

    /* GroupUser rows of this user. */
    private Query getGroupUsersByUserIDQuery(){
        QueryImpl query = new QueryImpl(GroupUser.TYPE.get());
        query.setRootName("user__");
        query.getPrimaryTableObject().getRestriction().compareEquals(GroupUser.USER_PROP.get(), getOwner().getID(), true);
        return query;
    }

    public void applySecurityRestrictionOnUser(Restriction userTableRestriction) {
    }

    public TableObject applySecurityRestrictionOnUserViaGroupUser(Restriction userTableRestriction) {
        TableObject groupUser = userTableRestriction.reverseJoinThroughSubquery(GroupUser.USER_PROP.get());

        // Only rows with the member flag set count here, unlike getAllGroups, which takes every
        // GroupUser row of the user.
        groupUser.getRestriction().compareEquals(GroupUser.MEMBER_PROP.get(), Boolean.TRUE, false);

        // Without VIEWALLUSERS, the users found are limited to members of groups that share a
        // security zone with the current user's groups.
        if (!hasPermission(UserPermKeys.VIEWALLUSERS)) {
            groupUser.getRestriction().joinQueryAsSubselect(GroupUser.GROUP_PROP.get(), Group.ID_PROP.get(), getGroupsByGroupIDQuery());
        }

        return groupUser;
    }

    /* Groups in the same security zones as the groups this user is a member of. */
    private Query getGroupsByGroupIDQuery(){
        Query query = new QueryImpl(Group.TYPE.get());
        query.getPrimaryTableObject().getRestriction().joinQueryAsSubselect(Group.SECURITYZONE_PROP.get(), Group.SECURITYZONE_PROP.get(), getGroupsBySecurityZonesQuery());
        return query;
    }

    /**
     * Uses the same rule as the guard in the organization checks: no organization or the master
     * admin organization means not restricted.
     */
    public boolean restrictedToOwnOrg() {
        Organization org = getOwner().getOrganization();
        return org != null && !org.isMasterAdmin();
    }
}
