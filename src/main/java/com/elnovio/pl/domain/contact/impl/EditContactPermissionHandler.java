package com.elnovio.pl.domain.contact.impl;

import com.elnovio._generated.security.UserPermKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.security.impl.AbstractPermissionHandler;

import entity.Contact;
import entity.User;
import entity.UserContact;

import gw.api.locale.DisplayKey;
import gw.api.util.TypeUtil;

import java.util.Collection;

import typekey.SystemPermissionType;

/**
 * This class handles the requirements checking for Contact permissions.
 * It handles normal (non-user) contacts and also User Contacts, which require edit user permission.
 */
public class EditContactPermissionHandler extends AbstractPermissionHandler {
    /**
     * Get the exception message to use when hasPermission() returns false.
     */
    public String getExceptionMessage() {
        return DisplayKey.get("Java.Error.Permission.EditContact");
    }

    /**
     * Returns true if the specified user has the specified security permission.
     *
     * @param user the user
     * @param obj  the object to which the permission requirements applies
     */
    public boolean hasPermission(User user, Object obj) {
        // A null user has no permission. A null or non-Contact object is a caller error and
        // throws.
        if (user == null) {
            return false;
        }
        if (obj == null || !(obj instanceof Contact)) {
            throw new IllegalArgumentException("The EditContactPermissionHandler can only be invoked on a Contact bean");
        }
        Contact contact = (Contact) obj;

        boolean hasPermission = checkSystemPermission(user, SystemPermissionType.TC_CTCEDIT);
        // User contacts are checked only after the contact edit permission has passed. The user
        // owning the contact must exist, and the caller must hold edit permission on that user.
        if (hasPermission && TypeUtil.isNominallyOrStructurallyAssignable(typekey.Contact.TC_USERCONTACT.getEntityType(),contact.getIntrinsicType())) {
            final User contactUser = PLDependencies.getUserFinder().getUserByContact((UserContact) contact);
            // A user contact with no matching user is denied.
            hasPermission = contactUser != null && InternalMethods.asUserInternal(user).hasPermission(contactUser, UserPermKeys.EDIT);
        }
        return hasPermission;
    }

    /**
     * Get a description that describes this security permission.
     */
    public String getDescription() {
        return "Permission to edit a Contact entry.  A user can edit an contact entry if they have " +
                "edit contact permission and it's a normal contact.  If it's a user contact, they must " +
                "also have edit user permission.";
    }

    /**
     * Get a list of system permissions that are related to this permission, for informational purposes
     */
    public Collection<SystemPermissionType> getRelatedPermissions() {
        return UserPermKeys.EDIT.getRelatedPermissions();
    }
}
