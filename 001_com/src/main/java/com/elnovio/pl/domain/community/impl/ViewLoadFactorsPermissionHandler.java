/*
 * Permission handler for the load factors screen. The check ignores the object argument and grants
 * access only to users who have load factor groups. It reports itself as not object-based, has no
 * related permissions and gives a localized message on denial.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.impl.AbstractPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

class ViewLoadFactorsPermissionHandler extends AbstractPermissionHandler {

  public String getExceptionMessage() {
    return PLDisplayKeys.Java_Error_Permission_ViewLoadFactors.localize();
  }

  public boolean hasPermission(UserBase user, Object obj) {
    return user.hasLoadFactorGroups();
  }

  public boolean isObjectBased() {
    return false;
  }

  public SystemPermissionType[] getRelatedPermissions() {
    return new SystemPermissionType[0];
  }

  public String getDescription() {
    return "Permission to view the load factors info screen.  Only true if the user has load factor privileges on at least one group";
  }

}
