package com.elnovio.pl.system.security;

import entity.User;

import java.util.Collection;

import typekey.SystemPermissionType;

/**
 * Decides one permission for a user, optionally against an entity instance. It also supplies the
 * related system permissions, a description and an access-denied message.
 */
public interface PermissionHandler {

    /**
     * @param  user The user to be checked
     * @param  concrete The (optional) entity instance the user is trying to affect
     * @return {@code true } if the user has the permission in the context
     */
    public boolean hasPermission( final User user, final Object concrete );

    /**
     * @return a collection of {@link SystemPermissionType}s this Permission is associated with.
     * (Unassociated Permissions will include only a single system permission).
     */
    public Collection<SystemPermissionType> getRelatedPermissions();

    /**
     * @return a description of this Permission
     */
    public String getDescription();

    /**
     * @return The message used when access is denied
     */
    public String getExceptionMessage();


}
