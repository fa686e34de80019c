/*
 * Decides whether a user holds a contact permission on a given target. hasPermission denies a null
 * user, answers a null target with the single permission from getDefaultPermissionForNullObj, and
 * rejects any target that is not a CommonContact. It then runs the preferred-vendor gate and hands
 * the bean's intrinsic entity type to checkPermissionForSubtype. Subclasses supply the per-subtype
 * permission table and the handler name, and may override the null-target default and the
 * preferred-vendor gate.
 */
package com.elnovio.pl.domain.contact.security;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.contact.CommonContact;
import com.elnovio.pl.system.security.impl.AbstractPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.entity.IEntityType;

public abstract class AbstractContactPermissionHandler extends AbstractPermissionHandler {

  public boolean hasPermission(UserBase currentUser, Object targetObj) {
    if (currentUser == null) {
      return false;
    }

    // With no object there is no subtype to look up, so one fixed permission stands in, and a null
    // default means the answer is always false.
    if (targetObj == null) {
      // If object is null, use the default permission for object = null
      SystemPermissionType defaultPermission = getDefaultPermissionForNullObj();
      if (defaultPermission == null) {
        return false;
      } else {
        return currentUser.hasCustomPermission(null, defaultPermission);
      }
    }

    // A wrong target type is a caller error, so it throws instead of returning false.
    if (!(targetObj instanceof CommonContact)) {
      throw new IllegalArgumentException("The " + getPermissionHandlerName() + " can only be invoked on a CommonContact bean");
    }

    // first check the check preferred vendor permission, if the contact is not a preferred vendor, or we have the permission then we continue
    // otherwise short-circuit return false directly
    if (!hasSpecialPreferredVendorPermission(currentUser, targetObj)){
      return false;
    }

    // The bean's own intrinsic type, not the declared one, picks the permission table, so each
    // contact subtype can demand different permissions.
    IEntityType beanSubtype = ((Bean) targetObj).getEntityIntrinsicType();
    return checkPermissionForSubtype(currentUser, targetObj, beanSubtype);
  }

  protected abstract String getPermissionHandlerName();

  /**
   * The table is read as OR of ANDs: each row is one alternative, and every permission in a row
   * must be held. For {{A,B},{C}}, a user holding A and C passes through the second row, while a
   * user holding only A fails. An empty outer array gives false, and an empty row gives true.
   */
  public boolean checkPermissionForSubtype(UserBase currentUser, Object targetObj, IEntityType entityType) {
    SystemPermissionType[][] allPerms = getPermissionsForSubtype(entityType);

    for (int i=0; i<allPerms.length; i++) {
      SystemPermissionType[] perms = allPerms[i];
      boolean hasPermission = true;
      // The inner loop stops at the first missing permission of a row.
      for (int j=0; j<perms.length && hasPermission; j++) {
        SystemPermissionType perm = perms[j];
        if (!currentUser.hasCustomPermission(targetObj, perm)) {
          hasPermission = false;
        }
      }

      if (hasPermission) {
        return true;
      }
    }

    return false;
  }

  protected abstract SystemPermissionType[][] getPermissionsForSubtype(IEntityType entityType);

  public boolean isObjectBased() {
    return false;
  }

  /**
   * The default of null makes a null target always denied unless a subclass supplies a permission.
   */
  protected SystemPermissionType getDefaultPermissionForNullObj() {
    return null;
  }

  /**
   * This default always passes, so the gate only restricts anything in subclasses that override
   * it.
   */
  protected boolean hasSpecialPreferredVendorPermission(UserBase pgCurrentUser, Object pgObject){
    return true;
  }

}
