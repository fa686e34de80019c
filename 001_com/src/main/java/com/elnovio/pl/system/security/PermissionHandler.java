package com.elnovio.pl.system.security;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

/**
 * A <code>PermissionHandler</code> is a template class for a handle to decide whether a specific
 * permission is allowed in the given instance.
 */
public interface PermissionHandler<T> {

  /**
   * Returns true if the target's applied permission is allowed.
   *
   * @param user   the user (i.e. "User.Current")
   * @param target the target object
   * @return true if the permission is allowed.
   */
  boolean hasPermission(UserBase user, T target);

  /**
   * Asserts that the user has permission access to perform permission.
   *
   * @param user       the user (i.e. "User.Current")
   * @param permission the permission to have
   */
  void assertPermission(UserBase user, T permission) throws InsufficientPermissionException;

  /**
   * @return true if the permission is checked against an object
   */
  boolean isObjectBased();

  /**
   * To make things even more usable, lets give users a list of permissions that this is related to.
   *
   * @return a list of Permissions related to this PermissionHandler.
   */
  SystemPermissionType[] getRelatedPermissions();

  /**
   * Returns a short description of the field
   *
   * @return a short description, which can be user-displayed.
   */
  String getDescription();
}
