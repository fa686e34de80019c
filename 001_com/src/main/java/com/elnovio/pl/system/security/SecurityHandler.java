/*
 * Contract for deciding whether a user holds a permission key on a target object, either as a
 * boolean answer or by throwing, and for mapping a key to its system permission types.
 */
package com.elnovio.pl.system.security;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

public interface SecurityHandler {
  boolean hasPermission(
      PermissionKeys.PermissionKey perm,
      UserBase user,
      Object target);

  /**
   * Same decision as hasPermission, but a denial is reported through
   * InsufficientPermissionException instead of a return value.
   */
  void assertPermission(
      PermissionKeys.PermissionKey perm,
      UserBase user,
      Object target) throws InsufficientPermissionException;
  
  SystemPermissionType[] getSystemPermissionTypes(PermissionKeys.PermissionKey key);
}
