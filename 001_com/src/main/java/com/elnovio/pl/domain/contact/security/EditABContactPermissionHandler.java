/*
 * Decides whether a user may edit an AB contact bean. The base flow checks the subtype's edit
 * table. This class first requires TC_ABEDITPREF on contacts marked preferred. No null-target
 * default is set here, so a null target is always denied.
 */
package com.elnovio.pl.domain.contact.security;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.contact.CommonContact;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.entity.IEntityType;

public class EditABContactPermissionHandler extends AbstractContactPermissionHandler {

  protected String getPermissionHandlerName() {
    return "EditABContactPermissionHandler";
  }

  @Override
  public String getExceptionMessage() {
    return PLDisplayKeys.Java_Error_Permission_EditABContact.localize();
  }

  /**
   * The rows of alternatives come from the security manager's edit table for the bean's subtype.
   */
  protected SystemPermissionType[][] getPermissionsForSubtype(IEntityType entityType) {
    return PLDependencies.getGWSecurityManager().getEditPermissionsForSubtype(entityType);
  }

  @Override
  public SystemPermissionType[] getRelatedPermissions() {
    return PLDependencies.getGWSecurityManager().getAllRelatedEditPermissions();
  }

  @Override
  public String getDescription() {
    return "Permission to edit an AB Contact entry.  A user can edit an AB contact entry if they have edit abcontact permission and it's a normal contact " +
        "or if they have edit preferred permission if it's a preferred vendor.";
  }



  /**
   * Only a Contact carries the preferred flag, so any other CommonContact throws. A null flag
   * counts as not preferred.
   */
  protected boolean isCommonContactPreferredVendor(CommonContact targetCommonContact) {
    if (!(targetCommonContact instanceof Contact)) {
      throw new IllegalArgumentException("The " + getPermissionHandlerName() + " can only be invoked on a Contact bean");
    }

    Contact targetContact = (Contact) targetCommonContact;
    // use TRUE.equals() to handle the null case - if null then equals returns FALSE
    return Boolean.TRUE.equals(targetContact.isPreferred());
  }


  @Override
  protected boolean hasSpecialPreferredVendorPermission(UserBase pgCurrentUser, Object pgObject) {
    if (isCommonContactPreferredVendor((CommonContact) pgObject)){
      return pgCurrentUser.hasCustomPermission(pgObject, SystemPermissionType.TC_ABEDITPREF.get());
    }
    return true;
  }

}
