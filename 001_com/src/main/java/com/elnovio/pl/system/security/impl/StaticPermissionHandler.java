/*
 * Grants access only when the user holds one fixed system permission. The error message and
 * related-permission list both derive from that permission.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

public class StaticPermissionHandler extends AbstractPermissionHandler {
  private SystemPermissionType _permission;
  private String _description;

  public StaticPermissionHandler(SystemPermissionType permission, String description) {
    super();
    _permission = permission;
    _description = description;
  }

  public boolean hasPermission(UserBase user, Object obj) {
    // The object is passed along to checkSystemPermission.
    return checkSystemPermission(user, obj, _permission);
  }

  public String getExceptionMessage() {
    // The generic error is localized with the required permission as its argument.
    return PLDisplayKeys.Java_Error_Permission_Generic.localize(_permission);
  }

  public boolean isObjectBased() {
    return false;
  }

  public SystemPermissionType[] getRelatedPermissions() {
    // Always a single-element array holding the permission this handler checks.
    return new SystemPermissionType[] {_permission};
  }

  public String getDescription() {
    return _description;
  }
}
