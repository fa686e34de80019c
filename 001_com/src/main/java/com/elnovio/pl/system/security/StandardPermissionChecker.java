/*
 * Answers permission checks for whichever user the common dependencies report as current at the
 * moment of the call, through one shared stateless instance.
 */
package com.elnovio.pl.system.security;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;

public class StandardPermissionChecker implements PermissionChecker {

  public static final PermissionChecker INSTANCE = new StandardPermissionChecker();

  public boolean checkPermission(PermissionKeys.StaticPermissionKey permission) {
    return getUser().hasPermission(permission);
  }

  public boolean checkPermission(PermissionKeys.PermissionKey permission, Bean arg) {
    // UserBase takes the bean first and the key second, the reverse of this method's own parameter
    // order.
    return getUser().hasPermission(arg, permission);
  }

  /**
   * The user is looked up again on every check rather than cached, so each call sees the current
   * user at that moment.
   */
  private UserBase getUser() {
    return PLDependencies.getCommonDependencies().getCurrentUser();
  }

}
