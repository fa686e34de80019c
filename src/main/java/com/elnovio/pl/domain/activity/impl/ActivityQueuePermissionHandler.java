/*
 * Denies a static system permission while the AssignmentQueuesEnabled parameter is false;
 * otherwise the StaticPermissionHandler check decides.
 */
package com.elnovio.pl.domain.activity.impl;

import com.elnovio.pl.system.security.impl.StaticPermissionHandler;

import entity.User;

import gw.api.system.PLConfigParameters;

import typekey.SystemPermissionType;

public class ActivityQueuePermissionHandler
    extends StaticPermissionHandler
{
    public ActivityQueuePermissionHandler(SystemPermissionType permission, String description)
    {
        super(permission, description);
    }

    @Override
    public boolean hasPermission(User user, Object obj)
    {
        // The parameter is read first, so when queues are disabled the inherited check is never
        // reached.
        return PLConfigParameters.AssignmentQueuesEnabled.getValue().booleanValue() && super.hasPermission(user, obj);
    }
}
