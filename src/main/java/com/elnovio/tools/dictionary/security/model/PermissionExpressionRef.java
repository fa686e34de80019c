/*
 * An expression part that may name a system permission or a permission key. PagesHtmlWriter.toHtml
 * checks the system permission first, then the key, and writes a part that names neither as plain
 * text.
 */
package com.elnovio.tools.dictionary.security.model;

/**
 * Permission reference within an expression.
 */
public class PermissionExpressionRef extends PermissionExpressionPart {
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
