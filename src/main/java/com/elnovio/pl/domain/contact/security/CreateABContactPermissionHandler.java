/*
 * Decides whether a user may create an address book contact. The object checked is a contact
 * subtype (IEntityType) or a ContactTagType, not a contact bean. A null user is denied, and a null
 * object falls back to the ABCREATE permission. Otherwise the security manager supplies create
 * permission groups for the subtype or tag. The base class's group check then runs with no bean,
 * so each permission is tested without an object.
 */
package com.elnovio.pl.domain.contact.security;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.User;

import gw.api.locale.DisplayKey;
import gw.entity.IEntityType;

import java.util.Collection;

import typekey.ContactTagType;
import typekey.SystemPermissionType;

public class CreateABContactPermissionHandler extends AbstractContactPermissionHandler
{
  public boolean hasPermission(User user, Object obj)
  {
    if (user == null)
    {
      return false;
    }
    if (obj == null)
    {
      // without an object, fall back to the handler's default permission
      SystemPermissionType defaultPermission = getDefaultPermissionForNullObj();
      if (defaultPermission == null) {
          return false;
      }
      return InternalMethods.asUserInternal(user).hasCustomPermission(null, defaultPermission);
    }

    // Each call checks only a subtype or only a tag; checking both needs two calls.
    if (obj instanceof IEntityType)
    {
      return checkPermissionForSubtype(user, null, (IEntityType)obj);
    }
    else if (obj instanceof ContactTagType)
    {
      return checkPermissionForTag(user, null, (ContactTagType)obj);
    }
    else
    {
      // Any other argument type, such as a contact bean, is rejected rather than denied.
      throw new IllegalArgumentException("The "+ getPermissionHandlerName() +" can only be invoked with a parameter of EntityTypeData or ContactTagType.");
    }
  }

  protected SystemPermissionType[][] getPermissionsForSubtype(IEntityType contactType)
  {
    return PLDependencies.getGWSecurityManager().getCreatePermissionsForSubtype(contactType);
  }

  protected SystemPermissionType[][] getPermissionsForTag(ContactTagType tag)
  {
    return PLDependencies.getGWSecurityManager().getCreatePermissionsForTag(tag);
  }

  protected String getPermissionHandlerName()
  {
    return "CreateABContactPermissionHandler";
  }

  /**
   * @return The exception message to throw when permission is denied.
   */
  public String getExceptionMessage()
  {
    return DisplayKey.get("Java.Error.Permission.CreateABContact");
  }

  public String getDescription()
  {
    return "Permission to create a new AB Contact";
  }

  /**
   * Replaces the base default, under which a null object is always denied, with a check for
   * ABCREATE.
   */
  protected SystemPermissionType getDefaultPermissionForNullObj()
  {
      return SystemPermissionType.TC_ABCREATE.get();
  }

    // Returns a collection of related permissions
  public Collection<SystemPermissionType> getRelatedPermissions()
  {
    return PLDependencies.getGWSecurityManager().getAllRelatedCreatePermissions();
  }
}
