package com.elnovio.pl.domain.activity.impl;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.security.impl.AbstractPermissionHandler;

import entity.Activity;
import entity.User;

import gw.api.locale.DisplayKey;
import gw.pl.persistence.core.Key;

import java.util.Collection;
import java.util.Collections;

import typekey.SystemPermissionType;

/**
 * Class that handles the 'Edit Activity' permission.
 */
public class EditActivityPermissionHandler
 extends AbstractPermissionHandler
{
  /**
   * Returns the localized exception message for the user when the permission is denied.
   *
   * @return the localized exception message for the user when the permission is denied.
   */
  @Override
  public String getExceptionMessage()
  {
    return DisplayKey.get("Java.Error.Permission.EditActivity");
  }

  /**
   * Returns whether permission is granted.
   *
   * @param user user
   * @param obj  activity
   * @return whether permission is granted.
   */
  @Override
  public boolean hasPermission(User user, Object obj)
  {
    // A null user never has permission; this is checked before the object's type.
    if (user == null)
    {
      return false;
    }
    else if (obj != null && obj instanceof Activity)
    {
      // Checked in order: own assignment, then a vacationing user this user backs up, then the
      // edit-unowned system permission; the first true result wins.
      return InternalMethods.asActivityInternal((Activity) obj).isAssignedToUser(user.getID()) ||
             isAssignedToBackedupUser((Activity) obj, user) ||
             checkSystemPermission(user, SystemPermissionType.TC_ACTEDITUNOWNED);
    }
    else
    {
      // Anything other than an Activity, including null, is a caller error rather than a denial.
      throw new IllegalArgumentException("The argument to the Edit Activity permission handler must be an Activity bean");
    }
  }

  /**
   * Returns whether the activity is assigned to one of the vacationing users the given user backs up.
   *
   * @param activity activity
   * @param user     user
   * @return whether the activity is assigned to one of the user's vacationing users.
   */
  private boolean isAssignedToBackedupUser(Activity activity, User user)
  {
    Key[] vUsers = user.getVacationingUsers();
    for (int i = 0; i < vUsers.length; i++)
    {
      Key vUser = vUsers[i];
      if (InternalMethods.asActivityInternal(activity).isAssignedToUser(vUser))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * @return the permission to edit an activity.  A user has permission to edit an activity if they own the activity
   *         or if they have the edit unowned activities permission
   */
  @Override
  public String getDescription()
  {
    return "Permission to edit an activity.  A user has permission to edit an activity if they own the activity " +
           "or if they have the edit unowned activities permission";
  }

  @Override
  public Collection<SystemPermissionType> getRelatedPermissions()
  {
    // Lists the one system permission that grants edit rights beyond assignment.
    return Collections.singleton(SystemPermissionType.TC_ACTEDITUNOWNED);
  }
}
