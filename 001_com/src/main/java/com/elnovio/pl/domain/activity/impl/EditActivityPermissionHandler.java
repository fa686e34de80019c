/*
 * Decides whether a user may edit an activity bean. hasPermission grants it when the activity is
 * assigned to the user, when it is assigned to any user in the user's vacationing-users list, or
 * when the user holds the edit-unowned system permission. The checks stop at the first that
 * passes, so the system permission is consulted only when neither assignment matches. A null user
 * is refused, and any argument that is not an activity, including null, raises
 * IllegalArgumentException.
 */
package com.elnovio.pl.domain.activity.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.impl.AbstractPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

/**
 * The Edit Activity permission handler.
 */
public class EditActivityPermissionHandler extends AbstractPermissionHandler {

  public EditActivityPermissionHandler() {
  }

  public String getExceptionMessage() {
    return PLDisplayKeys.Java_Error_Permission_EditActivity.localize();
  }

  public boolean hasPermission(UserBase user, Object obj) {
    if (user == null) {
      return false;
    }

    if (obj != null && obj instanceof ActivityBase) {
      return (((ActivityBase) obj).isAssignedToUser(user.getId())) ||
          isAssignedToBackedupUser((ActivityBase) obj, user) ||
          checkSystemPermission(user, obj, SystemPermissionType.TC_ACTEDITUNOWNED.get());
    } else {
      throw new IllegalArgumentException("The argument to the Edit Activity permission handler must be an Activity bean");
    }
  }

  /**
   * Checks the activity against each key in the user's vacationing-users array and returns true at
   * the first one it is assigned to; an empty array gives false.
   */
  private boolean isAssignedToBackedupUser(ActivityBase activityBean, UserBase user) {
    Key[] vUsers = user.getVacationingUsers();

    for (int i = 0; i < vUsers.length; i++) {
      Key vUser = vUsers[i];
      if (activityBean.isAssignedToUser(vUser)) {
        return true;
      }
    }

    return false;
  }

  public boolean isObjectBased() {
    return false;
  }

  public SystemPermissionType[] getRelatedPermissions() {
    return new SystemPermissionType[] { SystemPermissionType.TC_ACTEDITUNOWNED.get() };
  }

  public String getDescription() {
    return "Permission to edit an activity.  A user has permission to " +
                "edit an activity if they own the activity or if they have " +
                "the edit unowned activities permission";
  }

}
