/*
 * Declares the internal operations of the User entity beyond its public API. These are permission
 * checks and assertions, account locking and login tracking, group membership lookups, removal of
 * roles, attributes and regions, and applying the user's visibility rules to query restrictions.
 * It is annotated as an internal entity interface.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.UserPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.security.PermissionKey;
import com.elnovio.pl.system.security.StaticPermissionKey;

import entity.Attribute;
import entity.Group;
import entity.Region;
import entity.Role;

import gw.pl.persistence.core.Key;

import java.util.List;
import java.util.Set;

import typekey.SystemPermissionType;

/**
 * API for User internal methods
 */
@EntityInterface( InterfaceVisibility.INTERNAL )
public interface UserInternalMethods extends UserPublicMethods {
    public boolean hasPermission( StaticPermissionKey permKey );
    public boolean hasPermission( PermissionKey permKey );
    public void assertPermission( Object objectContext, PermissionKey permKey );
    public boolean hasPermission( Object objectContext, PermissionKey permKey );
    public boolean hasCustomPermission( Object objectContext, SystemPermissionType custPermType );
    /**
     * The assert variants declare InsufficientPermissionException and pair with the boolean
     * hasPermission checks above.
     */
    public void assertPermission( StaticPermissionKey permKey ) throws InsufficientPermissionException;
    public void assertPermission( PermissionKey permKey ) throws InsufficientPermissionException;
    public abstract void assertCustomPermission( Object objectContext, SystemPermissionType custPermType ) throws
                                                                                                          InsufficientPermissionException;
    public void lockAccount();
    public void unlockAccount();
    public void markSuccessfulLogin();
    public void markFailedLogin();
    public String getLogMessage();

    // Unrestricted accessor methods
    public Group[] getMemberGroups();
    public Set getMemberGroupsWithAncestors();
    public List getMemberGroupIDs();
    public Group[] getGroupsInSecurityZones();

    // Internal methods
    public boolean removeRole( Role roleToRemove );
    public boolean removeAttribute( Attribute attrToRemove );
    public boolean removeRegion( Region regToRemove );
    public boolean hasLoadFactorGroups();
    public Key getDefaultAssignmentGroupID();

    /**
     * These add the user's visibility rules to a restriction.
     */
    public void applySecurityRestrictionOnGroup( Restriction restriction );
    public void applySecurityRestrictionOnUser( Restriction restriction );
    /**
     * Returns the GroupUser table it joins, so callers can add group conditions to it, as the user
     * search criteria does.
     */
    public TableObject applySecurityRestrictionOnUserViaGroupUser( Restriction restriction );

    /**
     * Marked as overriding the accessor for the user settings key.
     */
    @OverridesAccessor
    public void setUserSettingsID( Key newUserSetting );
}
