package com.elnovio.tools.dictionary.security.model;

/**
 * Use of a permission on a page: either a system permission or a permission key.
 */
public class PermissionRef {
  private SystemPermissionRef _systemPermission;
  private PermissionKeyRef _permissionKey;

  public SystemPermissionRef getSystemPermission() {
    return _systemPermission;
  }

  public void setSystemPermission(final SystemPermissionRef systemPermission) {
    _systemPermission = systemPermission;
  }

  public PermissionKeyRef getPermissionKey() {
    return _permissionKey;
  }

  public void setPermissionKey(final PermissionKeyRef permissionKey) {
    _permissionKey = permissionKey;
  }
}
