package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.security.PermissionHandler;
import com.elnovio.pl.system.security.PermissionKeys;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import java.util.List;

/*
 * Abstract implementation of {@link PermissionHandler} specifically for when "checkSystemPermission" needs to be used.
 */
public abstract class AbstractPermissionHandler <T> implements PermissionHandler <T> {

  /**
   * Check the specified user against the specified "system" permission. If the user
   * is unrestricted or has that permission, this method returns "true",
   * otherwise return "false".
   * @param user the user to check the permission against
   * @param object the object to check the permission on
   * @param permission the permission to check for
   * @return true if the current user has the requested permission.
   */
  protected boolean checkSystemPermission(UserBase user, Object object, SystemPermissionType permission) {
    // The object argument is never consulted; the answer depends only on the user and the
    // permission. Unrestricted users pass without reaching the permission cache.
    if (user == null) {
      return false;
    } else if (user.isUnrestrictedUser()) {
      return true;
    } else {
      return PLDependencies.getPermissionCache().hasPermission(user.getId(), permission);
    }
  }

  /**
   * The message comes from the subclass and is built only when the check fails.
   */
  public void assertPermission(UserBase user, T obj) {
    if (!hasPermission(user, obj)) {
      throw new InsufficientPermissionException(getExceptionMessage());
    }
  }

  public abstract String getExceptionMessage();

  protected void addAllRelatedPermissions(PermissionKeys.PermissionKey key, List allReqdTypes) {
    // Finds the owning security handler by the key's object type. An unregistered key makes
    // getPermissionHandler throw IllegalArgumentException. Related permissions are appended in
    // order, and duplicates are kept.
    AbstractSecurityHandler handler = (AbstractSecurityHandler) PLDependencies.getSecurityHandlerMap().getSecurityHandler(key.getObjectType());
    PermissionHandler permissionHandler = handler.getPermissionHandler(key);
    SystemPermissionType[] related = permissionHandler.getRelatedPermissions();
    for (int i = 0; i < related.length; i++) {
      SystemPermissionType systemPermissionType = related[i];
      allReqdTypes.add(systemPermissionType);
    }
  }

}
