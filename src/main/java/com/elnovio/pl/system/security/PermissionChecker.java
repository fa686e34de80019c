/*
 * Declares permission checks for a static key or for a key applied to a bean.
 */
package com.elnovio.pl.system.security;

import gw.pl.persistence.core.Bean;

public interface PermissionChecker {
    public boolean checkPermission( StaticPermissionKey key );
    public boolean checkPermission( PermissionKey key, Bean object );
}
