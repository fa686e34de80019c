/*
 * Object permission key whose handler constructor accepts only an OptionalObjectPermissionHandler,
 * with no constructor taking explicit permissions.
 */
package com.elnovio.pl.system.security;

public class OptionalObjectPermissionKey extends ObjectPermissionKey {
  public OptionalObjectPermissionKey(String key, String owner, PermissionHandlerConfig config) {
    super(key, owner, config);
  }

  public OptionalObjectPermissionKey(String key, String owner, OptionalObjectPermissionHandler handler) {
    super(key, owner, handler);
  }
}
