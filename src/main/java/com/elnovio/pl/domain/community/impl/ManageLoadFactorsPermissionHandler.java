/*
 * Decides whether a user may manage load factors for a group. A system permission grants this for
 * every group. Otherwise the user needs a membership in that exact group with the
 * load-factor-admin type.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.system.security.impl.AbstractPermissionHandler;

import entity.Group;
import entity.GroupUser;
import entity.User;

import gw.api.locale.DisplayKey;

import java.util.Collection;
import java.util.Collections;

import typekey.LoadFactorType;
import typekey.SystemPermissionType;

public class ManageLoadFactorsPermissionHandler extends AbstractPermissionHandler
{
  public String getExceptionMessage()
  {
    return DisplayKey.get( "Java.Error.Permission.ManageLoadFactors" );
  }

  public boolean hasPermission( User user, Object obj )
  {
    // Anything other than a `Group`, including null, is a caller error and throws rather than
    // returning false.
    if (obj == null || !(obj instanceof Group))
    {
      throw new IllegalArgumentException("The argument to hasPermission on a ManageLoadFactorsPermissionHandler must be a Group, bean:" + obj);
    }
    // Holders of `TC_MANAGELDFCTRS` pass without any look at the group's members.
    if (checkSystemPermission(user, SystemPermissionType.TC_MANAGELDFCTRS))
    {
      return true;
    }
    Group group = (Group) obj;
    // A linear scan of the group's members; memberships of other types, or in other groups, do not
    // grant access.
    for (GroupUser gu : group.getUsers())
    {
      if (gu.getUser().equals(user) &&
          LoadFactorType.TC_LOADFACTORADMIN.equals(gu.getLoadFactorType()))
      {
        return true;
      }
    }
    return false;
  }

  public String getDescription()
  {
    return "Permission to manage load factors for a group";
  }

  @Override
  public Collection<SystemPermissionType> getRelatedPermissions()
  {
    // Reports the single system permission that `hasPermission` consults.
    return Collections.singleton(SystemPermissionType.TC_MANAGELDFCTRS);
  }
}
