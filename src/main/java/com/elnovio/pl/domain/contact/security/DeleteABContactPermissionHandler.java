/*
 * Decides whether a user may delete an address book contact, using the base class's hasPermission.
 * A null object falls back to ABDELETE. Otherwise the contact must pass the preferred-vendor hook,
 * then its subtype and each of its tags must pass the delete permission groups from the security
 * manager.
 */
package com.elnovio.pl.domain.contact.security;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.CommonContact;
import entity.Contact;
import entity.User;

import gw.api.locale.DisplayKey;
import gw.entity.IEntityType;

import java.util.Collection;

import typekey.ContactTagType;
import typekey.SystemPermissionType;

public class DeleteABContactPermissionHandler extends AbstractContactPermissionHandler
{
  public String getExceptionMessage()
  {
    return DisplayKey.get("Java.Error.Permission.DeleteABContact");
  }

  protected SystemPermissionType[][] getPermissionsForSubtype(IEntityType contactType)
  {
    return PLDependencies.getGWSecurityManager().getDeletePermissionsForSubtype(contactType);
  }

  protected SystemPermissionType[][] getPermissionsForTag(ContactTagType tag)
  {
    return PLDependencies.getGWSecurityManager().getDeletePermissionsForTag(tag);
  }

  protected String getPermissionHandlerName()
  {
    return "DeleteABContactPermissionHandler";
  }

  public String getDescription()
  {
    return "Permission to delete an AB Contact entry.  Users can delete a normal AB contact entry if they have " +
        "delete abcontact permission. If the contact is a preferred vendor, then users also need delete preferred permission.";
  }

  protected SystemPermissionType getDefaultPermissionForNullObj()
  {
      return SystemPermissionType.TC_ABDELETE.get();
  }

  /**
   * Throws for a CommonContact that is not a Contact, so this handler works only on Contact beans.
   * Boolean.TRUE.equals treats a null isPreferred as not preferred.
   */
  protected boolean isCommonContactPreferredVendor(CommonContact commonContact) {
    if (!(commonContact instanceof Contact))
    {
      throw new IllegalArgumentException("The "+ getPermissionHandlerName() +" can only be invoked on a Contact bean");
    }

    Contact contact = (Contact)commonContact;
    return Boolean.TRUE.equals(contact.isPreferred());
  }

  /**
   * Non-preferred contacts pass straight through, while preferred ones also need ABDELETEPREF on
   * this object. Example: a preferred vendor and a user holding ABDELETE but not ABDELETEPREF
   * gives false before any subtype or tag check runs.
   */
  protected boolean hasSpecialPreferredVendorPermission(User user, Object obj) {
    return (!isCommonContactPreferredVendor((CommonContact)obj)) ||
        InternalMethods.asUserInternal(user).hasCustomPermission(obj, SystemPermissionType.TC_ABDELETEPREF.get());
  }

  // Returns a collection of related permissions
  public Collection<SystemPermissionType> getRelatedPermissions() {
    return PLDependencies.getGWSecurityManager().getAllRelatedDeletePermissions();
  }
}
