package com.elnovio.pl.domain.contact.security;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.security.OptionalObjectPermissionHandler;
import com.elnovio.pl.system.security.impl.AbstractPermissionHandler;

import entity.CommonContact;
import entity.User;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;

import typekey.ContactTagType;
import typekey.SystemPermissionType;

/**
 * Base rule for a non-null object: it must be a CommonContact, pass the preferred-vendor hook,
 * pass its own subtype, and pass every one of its tags.
 */
public abstract class AbstractContactPermissionHandler extends AbstractPermissionHandler implements OptionalObjectPermissionHandler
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

    // Any other non-null object is a caller error, so this throws instead of returning false.
    if (!(obj instanceof CommonContact))
    {
      throw new IllegalArgumentException("The "+ getPermissionHandlerName() +" can only be invoked on a CommonContact bean");
    }

    // hook for special permission handlers
    if (!hasSpecialPreferredVendorPermission(user, obj)) {
      return false;
    }

    return checkPermissionForSubtypeAndTags(user, obj);
  }

  /**
   * The caller must pass a CommonContact bean, or the casts throw. This path skips the
   * preferred-vendor hook.
   */
  public boolean checkPermissionForSubtypeAndTags(User user, Object obj)
  {
    // check permission for the entity subtype
    if (!checkPermissionForSubtype(user, obj, ((Bean) obj).getIntrinsicType()))
    {
      return false;
    }

    // check permission for all of the tags
    ContactTagType[] tags = ((CommonContact) obj).getTagTypes();
    // A contact with no tags is decided by its subtype alone. One failing tag denies the whole
    // check.
    for (ContactTagType tag : tags)
    {
      if (!checkPermissionForTag(user, obj, tag))
      {
        return false;
      }
    }
    return true;
  }

  public boolean checkPermissionForSubtype(User user, Object obj, IEntityType contactType)
  {
    SystemPermissionType[][] allPerms = getPermissionsForSubtype(contactType);
    return checkPermissions(user, obj, allPerms);
  }

  public boolean checkPermissionForTag(User user, Object obj, ContactTagType tag)
  {
    SystemPermissionType[][] allPerms = getPermissionsForTag(tag);
    return checkPermissions(user, obj, allPerms);
  }

  // true if the user holds every permission of at least one of the permission groups
  private boolean checkPermissions(User user, Object obj, SystemPermissionType[][] allPerms)
  {
    // Groups are ORed and the permissions inside a group are ANDed. {{A,B},{C}} passes with A and
    // B, or with C alone. An empty outer array always denies, and an empty group always grants.
    for (int i = 0; i < allPerms.length; i++)
    {
      SystemPermissionType[] perms = allPerms[i];
      boolean hasPermission = true;
      // The group loop stops at the first missing permission.
      for (int j = 0; j < perms.length && hasPermission; j++)
      {
        SystemPermissionType perm = perms[j];
        if (!InternalMethods.asUserInternal(user).hasCustomPermission(obj, perm))
        {
          hasPermission = false;
        }
      }
      if (hasPermission)
      {
        return true;
      }
    }
    return false;
  }

  protected abstract SystemPermissionType[][] getPermissionsForSubtype(IEntityType contactType);
  protected abstract SystemPermissionType[][] getPermissionsForTag(ContactTagType tag);
  protected abstract String getPermissionHandlerName();
  protected SystemPermissionType getDefaultPermissionForNullObj()
  {
      // by default, permission is denied for a null object
      return null;
  }
  
  protected boolean hasSpecialPreferredVendorPermission(User user, Object obj) {
    // by default, we do not have to worry about the special permission check
    return true;
  }
}
