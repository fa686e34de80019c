/*
 * Wraps a static permission check so that it also requires assignment queues to be enabled in the
 * configuration.
 */
package com.elnovio.pl.domain.activity.impl;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.security.impl.StaticPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.api.system.PLConfigParameters;

public class ActivityQueuePermissionHandler extends StaticPermissionHandler
{
	public ActivityQueuePermissionHandler(SystemPermissionType permission,String description)
	{
		super(permission, description);
	}
	
	public boolean hasPermission(UserBase user, Object obj)
	{
		// The flag is checked first, so while queues are off, the base check never runs.
		return PLConfigParameters.AssignmentQueuesEnabled.getValue().booleanValue() 
		       && super.hasPermission(user, obj);
	}

}
