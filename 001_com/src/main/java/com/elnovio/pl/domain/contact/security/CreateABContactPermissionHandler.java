/*
 * Decides whether a user may create an AB contact of a given entity type. Unlike the base class,
 * the target is the IEntityType itself, because no bean exists yet. No preferred-vendor gate runs.
 * The subtype's create table is checked with a null target object, so each permission is tested
 * without any bean.
 */
package com.elnovio.pl.domain.contact.security;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.entity.IEntityType;

public class CreateABContactPermissionHandler extends AbstractContactPermissionHandler {

  public boolean hasPermission(UserBase currentUser, Object targetObj) {
    if (currentUser == null) {
      return false;
    }

    // A null type falls back to TC_ABCREATE, as set below.
    if (targetObj == null) {
      // If object is null, use the default permission for object = null
      SystemPermissionType defaultPermission = getDefaultPermissionForNullObj();
      if (defaultPermission == null) {
        return false;
      } else {
        return currentUser.hasCustomPermission(null, defaultPermission);
      }
    }

    // Passing a contact bean here throws, because the base flow expecting a CommonContact is
    // replaced by this method.
    if (!(targetObj instanceof IEntityType)) {
      throw new IllegalArgumentException("The " + getPermissionHandlerName() + " can only be invoked with a parameter of EntityType.");
    }

    // The null object argument is passed to every hasCustomPermission call made by
    // checkPermissionForSubtype.
    return checkPermissionForSubtype(currentUser, null, (IEntityType) targetObj);
  }

  /**
   * The rows of alternatives for this subtype come from the security manager's create table.
   */
  protected SystemPermissionType[][] getPermissionsForSubtype(IEntityType entityType) {
    return PLDependencies.getGWSecurityManager().getCreatePermissionsForSubtype(entityType);
  }

  protected String getPermissionHandlerName() {
    return "CreateABContactPermissionHandler";
  }

  @Override
  public String getExceptionMessage() {
    return PLDisplayKeys.Java_Error_Permission_CreateABContact.localize();
  }

  @Override
  public SystemPermissionType[] getRelatedPermissions() {
    // The full set of create permissions comes from the security manager, not from one subtype.
    return PLDependencies.getGWSecurityManager().getAllRelatedCreatePermissions();
  }

  @Override
  public String getDescription() {
    return "Permission to create a new AB Contact";
  }

  @Override
  protected SystemPermissionType getDefaultPermissionForNullObj() {
    return SystemPermissionType.TC_ABCREATE.get();
  }

}
