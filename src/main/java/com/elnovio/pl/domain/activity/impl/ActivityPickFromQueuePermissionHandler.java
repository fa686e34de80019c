/*
 * Grants picking from a queue under TC_ACTQUEUEPICK, subject to every check inherited from
 * UpdateActivityQueuePermissionHandler.
 */
package com.elnovio.pl.domain.activity.impl;

import typekey.SystemPermissionType;

public class ActivityPickFromQueuePermissionHandler
    extends UpdateActivityQueuePermissionHandler
{
    public ActivityPickFromQueuePermissionHandler()
    {
        super(SystemPermissionType.TC_ACTQUEUEPICK.get(), "Permission to pick an activity from a queue");
    }


}
