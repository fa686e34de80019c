/*
 * Decides whether a user may delete an AB contact bean. The base flow looks up the subtype's
 * delete table. This class adds a gate: for a contact marked preferred, the user must also hold
 * TC_ABDELETEPREF on it. A null target falls back to TC_ABDELETE alone.
 */
package com.elnovio.pl.domain.contact.security;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.contact.CommonContact;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.entity.IEntityType;

public class DeleteABContactPermissionHandler extends AbstractContactPermissionHandler {

  protected String getPermissionHandlerName() {
    return "DeleteABContactPermissionHandler";
  }

  @Override
  public String getExceptionMessage() {
    return PLDisplayKeys.Java_Error_Permission_DeleteABContact.localize();
  }

  /**
   * The rows of alternatives come from the security manager's delete table for the bean's subtype.
   */
  protected SystemPermissionType[][] getPermissionsForSubtype(IEntityType entityType) {
    return PLDependencies.getGWSecurityManager().getDeletePermissionsForSubtype(entityType);
  }

  @Override
  public SystemPermissionType[] getRelatedPermissions() {
    return PLDependencies.getGWSecurityManager().getAllRelatedDeletePermissions();
  }

  @Override
  public String getDescription() {
    return "Permission to delete an AB Contact entry.  Users can delete a noraml AB contact entry if they have delete abcontact permission. If the contact is a preferred vendor, then users also need delete preferred permission.";
  }
  
  @Override
  protected SystemPermissionType getDefaultPermissionForNullObj() {
    return SystemPermissionType.TC_ABDELETE.get();
  }

  /**
   * A CommonContact that is not a Contact throws. A null preferred flag counts as not preferred.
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
      return pgCurrentUser.hasCustomPermission(pgObject, SystemPermissionType.TC_ABDELETEPREF.get());
    }
    return true;
  }


}
