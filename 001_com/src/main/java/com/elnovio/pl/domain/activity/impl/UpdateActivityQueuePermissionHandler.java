/*
 * Grants the permission only when the user holds the activity-own system permission and the
 * inherited queue check also passes; because && short-circuits, the inherited check runs only
 * after the system permission succeeds.
 */
package com.elnovio.pl.domain.activity.impl;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

/**
 * The ActivityOwn permission handler.
 */
public class UpdateActivityQueuePermissionHandler extends ActivityQueuePermissionHandler {

  public UpdateActivityQueuePermissionHandler(SystemPermissionType permissionType, String description) {
    super(permissionType, description);
  }

  public boolean hasPermission(final UserBase user, Object obj) {
    return checkSystemPermission(user, obj, SystemPermissionType.TC_ACTOWN.get()) &&
        super.hasPermission(user, obj);
  }

}
