/*
 * Grants access to any non-null user, ignores the object and relates to no system permission, so
 * addAllRelatedPermissions adds nothing for a key mapped here.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.security.PermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

/** Permission handler that grants permission to any non-null user
 * and relates to no system permissions.
 */
public class EmptyPermissionHandler implements PermissionHandler<KeyableBean> {

  public boolean hasPermission(UserBase user, KeyableBean obj) {
    return user != null;
  }

  public void assertPermission(UserBase user, KeyableBean obj) throws InsufficientPermissionException {
    if (!hasPermission(user, obj)) {
      // This line is reached only with a null user, since hasPermission accepts every other user,
      // so a fixed message is enough.
      throw new InsufficientPermissionException("A null user never has permissions");
    }
  }

  /**
   * Because it is not object based, addHandler accepts it under any kind of key.
   */
  public boolean isObjectBased() {
    return false;
  }

  public SystemPermissionType[] getRelatedPermissions() {
    return new SystemPermissionType[0];
  }

  public String getDescription() {
    return "";
  }
}
