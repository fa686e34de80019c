package com.elnovio.pl.system.security;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.User;

import typekey.SystemPermissionType;

public class UIPermissionChecker {

    /**
     * A single eager instance. The private constructor prevents any others.
     */
    private static UIPermissionChecker instance = new UIPermissionChecker();

    public static UIPermissionChecker instance() {
        return UIPermissionChecker.instance;
    }

    private UIPermissionChecker() {
    }

    /**
     * Test whether the currently logged in user has the capability to perform a certain action
     * This call does not support checking object based permissions.
     * This call is only suitable for checking top level permissions.
     *
     * @param permission  One of the permissions defined as enumerated types within the typelist SystemPermissionType
     * @return {@code true } if the user has the permission
     * @throws IllegalArgumentException if the permission type is not found.
     */
    public boolean hasPermission( final String permission ) {
        // An unknown permission name throws. A known permission with no current user returns
        // false.
        final SystemPermissionType permissionKey = SystemPermissionType.getTypeKey( permission );
        if( permissionKey == null ) {
            throw new IllegalArgumentException( "No permission exists with the name " + permission );
        }

        final User user = PLDependencies.getCommonDependencies().getCurrentUser();
        if( user == null ) {
            return false;
        }

        // Passing a null object limits the check to top-level permissions.
        return InternalMethods.asUserInternal( user ).hasCustomPermission( null, permissionKey );
    }

}
