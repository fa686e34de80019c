/*
 * Base for note permission handlers that hold one fixed permission and description. Access depends
 * only on that permission, never on the note passed in, and the same permission fills the generic
 * error message.
 */
package com.elnovio.pl.system.security.impl;

import entity.User;

import gw.api.locale.DisplayKey;

import java.util.Collection;

import typekey.SystemPermissionType;

public abstract class AbstractNotePermissionHandler extends AbstractPermissionHandler {
    private SystemPermissionType _permission;
    private String _description;

    protected AbstractNotePermissionHandler(SystemPermissionType permission, String description)
    {
        _permission = permission;
        _description = description;
    }

    @Override
    public boolean hasPermission(User user, Object entity){
        // A null user never has the permission
        return user != null && checkSystemPermission(user, _permission);
    }

    @Override
    public String getExceptionMessage() {
        return DisplayKey.get("Java.Error.Permission.Generic", _permission);
    }

    @Override
    public String getDescription() {
        return _description;
    }

    @Override
    public Collection<SystemPermissionType> getRelatedPermissions() {
        // A null permission gives an empty set; otherwise the result is a sorted one-element set.
        return collectNonNullToTreeSet(_permission);
    }

}
