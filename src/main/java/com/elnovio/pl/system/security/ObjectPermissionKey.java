/*
 * Permission key that always passes true as the first PermissionKey constructor argument. Its
 * constructors differ only in whether the key gets explicit permissions, a handler config or a
 * handler.
 */
package com.elnovio.pl.system.security;

import typekey.SystemPermissionType;

public class ObjectPermissionKey extends PermissionKey {
  public ObjectPermissionKey(String permission, String objectType, SystemPermissionType... permissions) {
    super(true, permission, objectType, permissions);
  }

  public ObjectPermissionKey(String key, String owner, PermissionHandlerConfig config) {
    super(true, key, owner, config);
  }

  public ObjectPermissionKey(String key, String owner, PermissionHandler handler) {
    super(true, key, owner, handler);
  }
}
