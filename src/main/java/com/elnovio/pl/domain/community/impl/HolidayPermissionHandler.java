/*
 * An object permission handler registered under `SystemPermissionType.TC_BUSWKMANAGE`. Its
 * `canAccess` ignores the object and decides by the user's organization alone.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.system.security.OptionalObjectPermissionHandler;
import com.elnovio.pl.system.security.impl.ObjectPermissionHandler;

import entity.Organization;
import entity.User;

import typekey.SystemPermissionType;

/**
 * Grants access to users without an organization or in the master admin organization.
 */
public class HolidayPermissionHandler extends ObjectPermissionHandler implements OptionalObjectPermissionHandler
{
  public HolidayPermissionHandler()
  {
    super( SystemPermissionType.TC_BUSWKMANAGE );
  }

  protected final boolean canAccess( User user, Object obj )
  {
    // A null user is denied; any user whose organization is set but not master admin is also
    // denied.
    if( user == null )
    {
      return false;
    }
    Organization userOrg = user.getOrganization();
    return userOrg == null || userOrg.isMasterAdmin();
  }
}
