/*
 * Queue permission handler that additionally requires the TC_ACTOWN system permission before the
 * queue checks apply.
 */
package com.elnovio.pl.domain.activity.impl;

import entity.User;

import typekey.SystemPermissionType;

public class UpdateActivityQueuePermissionHandler
    extends ActivityQueuePermissionHandler
{
    public UpdateActivityQueuePermissionHandler(SystemPermissionType permission, String description)
    {
        super(permission, description);
    }

    @Override
    public boolean hasPermission(User user, Object obj)
    {
        // TC_ACTOWN is tested first; only when it holds are the queue-enabled and static
        // permission checks run.
        return checkSystemPermission(user, SystemPermissionType.TC_ACTOWN) &&
                super.hasPermission(user, obj);
    }
}
