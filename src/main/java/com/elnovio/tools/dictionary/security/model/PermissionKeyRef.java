package com.elnovio.tools.dictionary.security.model;

/**
 * Reference to an application permission key: the object type and the permission on it.
 */
public class PermissionKeyRef {
  private String _objectType;
  private String _permission;

  public String getObjectType() {
    return _objectType;
  }

  public void setObjectType(final String objectType) {
    _objectType = objectType;
  }

  public String getPermission() {
    return _permission;
  }

  public void setPermission(final String permission) {
    _permission = permission;
  }
}
