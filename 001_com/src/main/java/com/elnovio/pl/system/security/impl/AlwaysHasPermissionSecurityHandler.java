/*
 * Grants every permission without condition: any key, any user (null included) and any object pass
 * hasPermission, assertPermission never throws, and no related system permissions are reported.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.security.PermissionKeys;
import com.elnovio.pl.system.security.SecurityHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

/**
 * This always has permission for every key we pass at it.
 */
public class AlwaysHasPermissionSecurityHandler implements SecurityHandler {

  public boolean hasPermission(PermissionKeys.PermissionKey key, UserBase user, Object obj) {
    return true;
  }

  public void assertPermission(PermissionKeys.PermissionKey key, UserBase user, Object obj) throws InsufficientPermissionException {
    // do nothing
  }

  public SystemPermissionType[] getSystemPermissionTypes(PermissionKeys.PermissionKey key) {
    // Returns an empty array, not null, so callers can loop over the result without a null check.
    return new SystemPermissionType[0];
  }
}
