/*
 * Decides whether a user may edit an address book contact through the base class's checks, using
 * edit permission groups for subtype and tags. A preferred vendor also needs ABEDITPREF.
 * getDefaultPermissionForNullObj is not overridden, so a null object is always denied.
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

public class EditABContactPermissionHandler extends AbstractContactPermissionHandler
{
  public String getExceptionMessage()
  {
    return DisplayKey.get("Java.Error.Permission.EditABContact");
  }

  protected SystemPermissionType[][] getPermissionsForSubtype(IEntityType contactType)
  {
    return PLDependencies.getGWSecurityManager().getEditPermissionsForSubtype(contactType);
  }

  protected SystemPermissionType[][] getPermissionsForTag(ContactTagType tag)
  {
    return PLDependencies.getGWSecurityManager().getEditPermissionsForTag(tag);
  }

  protected String getPermissionHandlerName()
  {
    return "EditABContactPermissionHandler";
  }

  public String getDescription()
  {
    return "Permission to edit an AB Contact entry.  A user can edit an AB contact entry if they have edit abcontact " +
        "permission and it's a normal contact or if they have edit preferred permission if it's a preferred vendor.";
  }

  /**
   * Throws for a CommonContact that is not a Contact; a null isPreferred counts as not preferred.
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
   * The preferred test runs first, so a non-Contact throws before any permission is read.
   */
  protected boolean hasSpecialPreferredVendorPermission(User user, Object obj) {
    return (!isCommonContactPreferredVendor((CommonContact)obj)) ||
        InternalMethods.asUserInternal(user).hasCustomPermission(obj, SystemPermissionType.TC_ABEDITPREF.get());
  }

  // Returns a collection of related permissions
  public Collection<SystemPermissionType> getRelatedPermissions() {
    return PLDependencies.getGWSecurityManager().getAllRelatedEditPermissions();
  }
}
