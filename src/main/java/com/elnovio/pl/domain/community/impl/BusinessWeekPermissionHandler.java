/*
 * Grants the TC_BUSWKMANAGE check only to a non-null user whose Organization is null or is master
 * admin; the param passed to canAccess is never read.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.system.security.OptionalObjectPermissionHandler;
import com.elnovio.pl.system.security.impl.ObjectPermissionHandler;

import entity.Organization;
import entity.User;

import typekey.SystemPermissionType;

public class BusinessWeekPermissionHandler extends ObjectPermissionHandler implements OptionalObjectPermissionHandler
{
  public BusinessWeekPermissionHandler()
  {
    super(SystemPermissionType.TC_BUSWKMANAGE);
  }

  protected final boolean canAccess(User user, Object param)
  {
    if (user == null)
    {
      return false;
    }

    final Organization userOrg = user.getOrganization();
    return (userOrg == null) || userOrg.isMasterAdmin();
  }
}
