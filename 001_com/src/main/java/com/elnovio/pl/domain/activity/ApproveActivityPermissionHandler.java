/*
 * Decides whether a user may approve an approval activity. Approval is granted when the activity
 * is assigned to the user's id or when the user holds the approve-any permission.
 */
package com.elnovio.pl.domain.activity;

import com.elnovio.pl.domain.activity.tl.ActivityType;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.impl.AbstractPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

public class ApproveActivityPermissionHandler extends AbstractPermissionHandler {

  public String getExceptionMessage() {
    return PLDisplayKeys.Java_Error_Permission_ApproveActivity.localize();  
  }

  public boolean hasPermission(UserBase user, Object args) {
    // Checked before the argument, so a null user yields false even when args is not a valid
    // approval activity.
    if (user == null) {
      return false;
    }

    // Any other kind of argument, including a non-approval activity, is treated as a caller error
    // and throws instead of returning false.
    if (args == null || !(args instanceof ActivityBase) || !((ActivityBase)args).getType().equals(ActivityType.TC_APPROVAL.get())) {
      throw new IllegalArgumentException("The Approve Activity permission handler must be " +
          "invoked with an approval activity as the argument");  
    }
   
    return ((ActivityBase)args).isAssignedToUser(user.getId()) || user.hasPermission(ActivityBasePermissionKeys.APPROVE_ANY);
  
  }

  public boolean isObjectBased() {
    return false;
  }

  public SystemPermissionType[] getRelatedPermissions() {
    return new SystemPermissionType[]{SystemPermissionType.TC_ACTAPPROVEANY.get()};
  }

  public String getDescription() {
    return "Permission to approve an activity.  A user has permission to approve an activity if they have "+
              "been assigned the activity or if they have approveany permission";
  }
}
