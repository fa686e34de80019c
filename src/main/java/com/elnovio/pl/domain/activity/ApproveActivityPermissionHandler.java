package com.elnovio.pl.domain.activity;

import com.elnovio._generated.security.ActivityPermKeys;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.security.impl.AbstractPermissionHandler;

import entity.Activity;
import entity.User;

import gw.api.locale.DisplayKey;

import java.util.Collection;
import java.util.Collections;

import typekey.ActivityType;
import typekey.SystemPermissionType;

/**
 * Permission handler to determine if the given user has permission to approve the given activity
 */
public class ApproveActivityPermissionHandler extends AbstractPermissionHandler {

  /**
   * @return Java.Error.Permission.ApproveActivity
   */
  public String getExceptionMessage() {
    return DisplayKey.get("Java.Error.Permission.ApproveActivity");
  }

  /**
   * @param obj the activity that needs to be approved
   *
   * @return true if the activity is assigned to the user or the user has the 'approveany' permission
   */
  public boolean hasPermission( User user, Object obj ) {
    // A null user is denied with false instead of an exception. Only a wrong activity argument
    // throws.
    if (user == null) {
      return false;
    }
    else if (obj == null || !(obj instanceof Activity) || !((Activity) obj).getType().equals(ActivityType.TC_APPROVAL.get())) {
      // Anything other than an approval activity is treated as a caller error, not a denial.
      throw new IllegalArgumentException("The Approve Activity permission handler " +
                                         "must be invoked with an approval activity as the argument");
    } else {
      // Either condition grants approval: the activity is assigned to this user, or the user holds
      // the approveany permission.
      return InternalMethods.asActivityInternal( (Activity) obj ).isAssignedToUser( user.getID() ) ||
             InternalMethods.asUserInternal( user ).hasPermission(ActivityPermKeys.APPROVEANY);
    }
  }

  /**
   * {@inheritDoc}
   */
  public String getDescription() {
    return "Permission to approve an activity.  A user has permission to approve an activity if they have been " +
           "assigned the activity or if they have approveany permission";
  }

  /**
   * @return the actapproveany permission
   */
  public Collection<SystemPermissionType> getRelatedPermissions() {
    // Only actapproveany is listed, even though being assigned the activity also grants approval.
    return Collections.singleton( SystemPermissionType.TC_ACTAPPROVEANY );
  }

}
