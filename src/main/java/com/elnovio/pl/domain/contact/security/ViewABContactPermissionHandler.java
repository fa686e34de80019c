/*
 * Decides whether a user may view an address book contact, using the base class's checks
 * unchanged. Contacts are checked against the view permission groups for their subtype and tags,
 * and a null object falls back to ABVIEW. There is no extra preferred-vendor rule.
 */
package com.elnovio.pl.domain.contact.security;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.locale.DisplayKey;
import gw.entity.IEntityType;

import java.util.Collection;

import typekey.ContactTagType;
import typekey.SystemPermissionType;

public class ViewABContactPermissionHandler extends AbstractContactPermissionHandler
{
  /**
   * Each inner array is a group whose permissions must all be held, and holding any one group
   * passes.
   */
  protected SystemPermissionType[][] getPermissionsForSubtype(IEntityType contactType)
  {
    return PLDependencies.getGWSecurityManager().getViewPermissionsForSubtype(contactType);
  }

  protected SystemPermissionType[][] getPermissionsForTag(ContactTagType tag)
  {
    return PLDependencies.getGWSecurityManager().getViewPermissionsForTag(tag);
  }

  protected String getPermissionHandlerName()
  {
    return "ViewABContactPermissionHandler";
  }

  /**
   * @return The exception message to throw when permission is denied.
   */
  public String getExceptionMessage()
  {
    return DisplayKey.get("Java.Error.Permission.ViewABContact");
  }

  public String getDescription()
  {
    return "Permission to view an AB Contact";
  }

  protected SystemPermissionType getDefaultPermissionForNullObj()
  {
     return SystemPermissionType.TC_ABVIEW.get();
  }
  
// Returns a collection of related permissions
  public Collection<SystemPermissionType> getRelatedPermissions() {
    return PLDependencies.getGWSecurityManager().getAllRelatedViewPermissions();
  }  
}
