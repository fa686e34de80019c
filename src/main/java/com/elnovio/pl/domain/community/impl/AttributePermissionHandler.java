package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.system.security.OptionalObjectPermissionHandler;
import com.elnovio.pl.system.security.impl.ObjectPermissionHandler;

import entity.Organization;
import entity.User;

import typekey.SystemPermissionType;

/**
 * This PermissionHandler allows access only if the User's Organization is null or is masterAdmin.
 * Note that the parameter to canAccess is ignored.
 */
public class AttributePermissionHandler extends ObjectPermissionHandler implements OptionalObjectPermissionHandler
{
  public AttributePermissionHandler()
  {
    super(SystemPermissionType.TC_ATTRMANAGE);
  }

  protected final boolean canAccess(User user, Object param)
  {
    // With no user there is nothing to check, so access is denied.
    if (user == null)
    {
      return false;
    }

    // Users with no organization pass like master-admin users; members of any other organization
    // are refused.
    final Organization userOrg = user.getOrganization();
    return (userOrg == null) || userOrg.isMasterAdmin();
  }
}
