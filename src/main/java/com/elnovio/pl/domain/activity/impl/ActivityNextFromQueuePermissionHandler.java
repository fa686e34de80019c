/*
 * Handler for the next-activity-off-a-queue permission; it hands its own permission type and
 * description to its superclass.
 */
package com.elnovio.pl.domain.activity.impl;

import typekey.SystemPermissionType;

public class ActivityNextFromQueuePermissionHandler
    extends UpdateActivityQueuePermissionHandler
{
    public ActivityNextFromQueuePermissionHandler()
    {
        super(SystemPermissionType.TC_ACTQUEUENEXT.get(), "Permission to get the next activity off of a queue");
    }


}
