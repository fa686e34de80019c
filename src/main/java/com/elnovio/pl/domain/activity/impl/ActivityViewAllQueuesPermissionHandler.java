/*
 * Queue permission for TC_ACTVIEWALLQUEUES, granted only while assignment queues are enabled and
 * the inherited static check passes.
 */
package com.elnovio.pl.domain.activity.impl;

import typekey.SystemPermissionType;

public class ActivityViewAllQueuesPermissionHandler
    extends ActivityQueuePermissionHandler
{
    public ActivityViewAllQueuesPermissionHandler()
    {
        super(SystemPermissionType.TC_ACTVIEWALLQUEUES.get(), "Permission to see all queues, regardless of security zone");
    }

}
