package com.elnovio.pl.system.security;

import com.elnovio.commons.entity.Bean;

/**
 * An abstract object that provides information from outside the persistence layer for complex permission checks.
 * This is only necessary when you have more complex permissions than just PermissionKeys currently support.
 */
public interface PermissionChecker {

  /**
   * Determines whether a permission check is valid on a static permission key.
   *
   * @param key the key to check
   * @return true if the permission is allowed.
   */
  boolean checkPermission(PermissionKeys.StaticPermissionKey key);

  /**
   * Determines whether a permission check is valid on a given permission using the provided bean as the object.
   *
   * @param key    the key to check
   * @param object the object for context
   * @return true if the permission is allowed.
   */
  boolean checkPermission(PermissionKeys.PermissionKey key, Bean object);

}
