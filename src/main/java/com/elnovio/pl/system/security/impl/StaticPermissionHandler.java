/*
 * Grants access from a single system permission alone, ignoring the object passed in, and uses the
 * generic permission message when access is refused.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.security.OptionalObjectPermissionHandler;

import entity.User;

import gw.api.locale.DisplayKey;

import java.util.Collection;

import typekey.SystemPermissionType;

public class StaticPermissionHandler extends AbstractPermissionHandler
    implements OptionalObjectPermissionHandler {

  private SystemPermissionType _permission;
  private String _description;

  public StaticPermissionHandler(SystemPermissionType permission, String description) {
    _permission = permission;
    _description = description;
  }

  public boolean hasPermission(User user, Object obj) {
    return checkSystemPermission(user, _permission);
  }

  public String getExceptionMessage() {
    // The permission typekey itself is the argument to the generic message, not the stored
    // description.
    return DisplayKey.get("Java.Error.Permission.Generic", _permission);
  }

  public String getDescription() {
    return _description;
  }
  
  @Override
  public Collection<SystemPermissionType> getRelatedPermissions() {
    // Reports just this handler's one permission as a set.
    return collectNonNullToTreeSet(_permission);
  }
}
