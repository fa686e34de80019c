/*
 * Lets UI code check a system permission by its name for the current user.
 */
package com.elnovio.pl.system.security;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

public class UIPermissionChecker {
    private static UIPermissionChecker instance = new UIPermissionChecker();

    public static UIPermissionChecker instance() {
        return instance;
    }

    private UIPermissionChecker() {
    }

    /**
     * An unknown permission name throws IllegalArgumentException, while a known name with no
     * current user returns false. The check passes no bean, so it is not tied to any object.
     */
    public boolean hasPermission(String permission) {
        SystemPermissionType permissionKey = SystemPermissionType.getTypeKey(permission);
        if (permissionKey == null) {
            throw new IllegalArgumentException("No permission exists with the name " + permission);
        }
        UserBase user = PLDependencies.getCommonDependencies().getCurrentUser();
        if (user == null) {
            return false;
        } else {
            return user.hasCustomPermission(null, permissionKey);
        }
    }
}
