/*
 * Decides whether one user may edit another user's vacations by trying three grants in order:
 * editing oneself, then a user edit or create permission, then load-factor management on any group
 * the edited user belongs to.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupPermissionKeys;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.UserBasePermissionKeys;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.impl.AbstractPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

/**
 * Enforces security on editing of a User's vacations.
 * The argument to hasPermission is a User.
 */
public class EditVacationPermissionHandler extends AbstractPermissionHandler {
    
   /**
   *  {@inheritDoc }
   */
  @Override
  public String getExceptionMessage() {
    return PLDisplayKeys.Java_Error_Permission_EditVacation.localize();
  }

  /**
   *  {@inheritDoc }
   */
  @Override
  public boolean hasPermission(UserBase user, Object obj) {
    // A null or non-user object throws instead of returning false, so callers must always pass the
    // edited user.
    if (obj == null || !(obj instanceof UserBase)) throw new IllegalArgumentException("The argument to hasPermission on a EditVacationPermissionHandler must be a User");

    UserBase editedUser = (UserBase) obj;
    // Ids are compared, so users may always edit their own vacations without holding any
    // permission.
    if(user.getId().equals(editedUser.getId())){
      return true;
    }

    // The edit permission is checked against the edited user object, while the create permission
    // is checked without an object.
    if (user.hasPermission(obj, UserBasePermissionKeys.EDIT) || user.hasPermission(UserBasePermissionKeys.CREATE)) {
      return true;
    }

    GroupBase[] groups = editedUser.getMemberGroups();
    // The first member group where the acting user may manage load factors grants access. A user
    // in no groups falls through to false.
    for (int i = 0; i < groups.length; i++) {
      GroupBase group = groups[i];
      if (user.hasPermission((group), GroupPermissionKeys.MANAGE_LOAD_FACTORS)) {
        return true;
      }
    }
    return false;
  }

  /**
   *  {@inheritDoc }
   */
  @Override
  public boolean isObjectBased() {
    return false;
   }

  /**
   *  {@inheritDoc }
   */
  @Override
  public SystemPermissionType[] getRelatedPermissions() {
    return new SystemPermissionType[0];
  }

  /**
   *  {@inheritDoc }
   */
  @Override
  public String getDescription() {
    return null;
  }
}
