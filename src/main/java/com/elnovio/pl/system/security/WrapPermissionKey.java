/*
 * A permission key that grants access only when the wrapped permission passes for the object and
 * the user also holds at least one system permission from this key's configuration. It takes its
 * object type from the wrapped key. Its related permissions combine its own related permissions
 * with those of the wrapped key.
 */
package com.elnovio.pl.system.security;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.User;

import java.util.HashSet;
import java.util.Set;

import typekey.SystemPermissionType;

public class WrapPermissionKey
  extends PermissionKey
{

  /**
   * Set once by a constructor; each constructor dereferences the argument before assigning it.
   */
  private PermissionKey _wrappedPermission;

  /**
   * All three constructors work the same way and differ only in which kind of key they accept for
   * wrapping.
   */
  public WrapPermissionKey( String key, StaticPermissionKey wrappedPermission, PermissionHandlerConfig config )
  {
    super( false, key, wrappedPermission.getObjectType(), config );
    _wrappedPermission = wrappedPermission;
  }

  public WrapPermissionKey( String key, OptionalObjectPermissionKey wrappedPermission, PermissionHandlerConfig config )
  {
    super( false, key, wrappedPermission.getObjectType(), config );
    _wrappedPermission = wrappedPermission;
  }

  public WrapPermissionKey( String key, WrapPermissionKey wrappedPermission, PermissionHandlerConfig config )
  {
    super( false, key, wrappedPermission.getObjectType(), config );
    _wrappedPermission = wrappedPermission;
  }

  /**
   * A null user is always refused and an unrestricted user is always allowed, before either
   * permission check runs.
   */
  public final boolean hasPermission( User user, Object obj )
  {
    if( user == null )
    {
      return false;
    }
    if( user.isUnrestrictedUser() )
    {
      return true;
    }

    // The wrapped permission is checked against the object through the user's internal view;
    // failing it ends the check with no grant.
    if( _wrappedPermission != null && !InternalMethods.asUserInternal( user ).hasPermission( obj, _wrappedPermission ) )
    {
      return false;
    }

    // Any single configured system permission is enough to grant; if the configuration lists none,
    // the result is false.
    for( SystemPermissionType permission : _config.getPermissions() )
    {
      if( checkSystemPermission( user, permission ) )
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public Set<SystemPermissionType> getRelatedPermissions()
  {
    // Copies the inherited set into a new set, so adding the wrapped key's permissions leaves the
    // inherited set unchanged.
    Set<SystemPermissionType> result = new HashSet<SystemPermissionType>( super.getRelatedPermissions() );
    result.addAll( _wrappedPermission.getRelatedPermissions() );
    return result;
  }
}
