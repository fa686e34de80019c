/*
 * Decides whether a user may manage load factors on a group. hasPermission grants access through
 * the system permission for managing load factors or, failing that, when the user is a member of
 * the group whose load factor type is the admin type. Only group objects are accepted.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.tl.LoadFactorType;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.impl.AbstractPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

public class ManageLoadFactorsPermissionHandler extends AbstractPermissionHandler
{
  public String getExceptionMessage() {
    return PLDisplayKeys.Java_Error_Permission_ManageLoadFactors.localize();
  }

  public boolean hasPermission(final UserBase pUser, final Object pO) {

    // Anything that is not a GroupBase, null included, is rejected with IllegalArgumentException
    // instead of returning false.
    if( null == pO || !(pO instanceof GroupBase) ) {
      throw new IllegalArgumentException("The argument to hasPermission on a " +
            "ManageLoadFactorsPermissionHandler must be a Group, bean:" + pO );
    }
    else {
      boolean ret = false;

      if( checkSystemPermission( pUser, pO, SystemPermissionType.TC_MANAGELDFCTRS.get() ) ) {
          ret = true;
      }
      else {
        GroupBase group = (GroupBase) pO;
        GroupUser[] users = group.getUsers();
        // Scans the group's memberships and stops at the first entry for this user with the admin
        // load factor type; a user listed only with another type, or not listed at all, gets
        // false.
        for( int i = 0; i< users.length; ++i ) {
          if( users[i].getUser().equals(pUser)
            && LoadFactorType.TC_LOADFACTORADMIN.get().equals(users[i].getLoadFactorType())) {
            ret = true;
            break;
          }
        }
      }
      return ret;
    }
  }

  public boolean isObjectBased() {
    return false;
  }

  public SystemPermissionType[] getRelatedPermissions() {
    return new SystemPermissionType[]{ SystemPermissionType.TC_MANAGELDFCTRS.get() };
  }

  public String getDescription() {
    return "Permission to manage load factors for a group";
  }
}
