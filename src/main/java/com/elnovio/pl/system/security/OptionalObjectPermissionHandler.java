package com.elnovio.pl.system.security;

/**
 * An "optional" ObjectPermissionHandler.  This assertion succeeds (or doesn't exist) in contexts such as internal
 * batch processes, where there is no currently logged in User.
 */
public interface OptionalObjectPermissionHandler extends PermissionHandler {
}
