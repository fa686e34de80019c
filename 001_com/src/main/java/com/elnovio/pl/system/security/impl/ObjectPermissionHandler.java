package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

/**
 * Base class for Permission handlers that need to know something about the object
 * at hand.  The given SystemPermissions are used for checking if the user might
 * have access if the object-specific permission checking passes.
 */
public abstract class ObjectPermissionHandler<T> extends AbstractPermissionHandler<T>
{
  /**
   * Must hold at least one entry. Without an explicit description or message, the getters read
   * element 0, and an empty array would throw there. An empty array also makes hasPermission
   * always false.
   */
  private SystemPermissionType[] _permissions;
  private String _description = null;
  private DisplayKey _exceptionMessage = null;

  /**
   * The simplest ObjectPermissionHandler - it uses the description and
   * exception message of the first permission.
   *
   * @param perm1 first permission to check
   */
  public ObjectPermissionHandler( SystemPermissionType perm1 )
  {
    // Description and message stay null here, so both getters fall back to the first permission.
    _permissions = new SystemPermissionType[] { perm1 };
  }

  /**
   * A more sophisticated ObjectPermissionHandler that has an explicit
   * description and exception message.
   *
   * @param perm1 first permission to check
   * @param description sets the description in case the permission becomes configurable
   * @param exceptionMessage message when the user is denied this permission
   */
  public ObjectPermissionHandler( SystemPermissionType perm1, String description, DisplayKey exceptionMessage )
  {
    this( new SystemPermissionType[] { perm1 }, description, exceptionMessage );
  }

  /**
   * The full-blown ObjectPermissionHandler constructor with an array of
   * permissions that need to be checked by the subclasses.
   *
   * @param permissions all permissions to check
   * @param description sets the description in case the permission becomes configurable
   * @param exceptionMessage message when the user is denied this permission
   */
  public ObjectPermissionHandler( SystemPermissionType[] permissions, String description, DisplayKey exceptionMessage )
  {
    _permissions = permissions;
    _description = description;
    _exceptionMessage = exceptionMessage;
  }

  /**
   * The full-blown ObjectPermissionHandler constructor with an array of
   * permission caches, which need to be checked by the subclasses.
   *
   * @param permissionCaches all permissions to check
   * @param description sets the description in case the permission becomes configurable
   * @param exceptionMessage message when the user is denied this permission
   */
  public ObjectPermissionHandler( SystemPermissionType.SystemPermissionTypeCache[] permissionCaches, String description, DisplayKey exceptionMessage )
  {
    _permissions = getPermissionsFromCaches( permissionCaches );
    _description = description;
    _exceptionMessage = exceptionMessage;
  }

  ////////////////////////////////////////////////////////////////////////////
  //
  // implement PermissionHandler
  //
  ////////////////////////////////////////////////////////////////////////////

  public String getExceptionMessage()
  {
    if ( _exceptionMessage == null )
    {
      // The generic message is filled with the first permission.
      return PLDisplayKeys.Java_Error_Permission_Generic.localize( _permissions[0] );
    }
    else
    {
      return _exceptionMessage.localize();
    }
  }

  public String getDescription()
  {
    return _description == null ? _permissions[0].getDescription() : _description;
  }

  public final boolean isObjectBased()
  {
    return true;
  }

  /**
   * Final so subclasses cannot change these rules. A null user is denied, and an unrestricted user
   * is allowed without canAccess. Otherwise canAccess runs on the first matching permission, and
   * its answer is final; later permissions are not tried.
   */
  public final boolean hasPermission( UserBase user, T obj )
  {
    if( user == null )
      return false;

    // does this user have unrestricted access?
    if( user.isUnrestrictedUser() )
      return true;

    for (int i = 0; i < _permissions.length; i++)
    {
      if (checkSystemPermission( user, obj, _permissions[i] ))
      {
        return canAccess(user, obj);
      }
    }

    return false;
  }

  ////////////////////////////////////////////////////////////////////////////
  //
  // abstract methods
  //
  ////////////////////////////////////////////////////////////////////////////
  /**
   * Is the subclass's hurdle to be jumped still being jumped by the user?
   *
   * @param user The user that we're checking for
   * @param obj The bean that we're checking for
   * @return true if they can proceed; false otherwise.
   */
  protected abstract boolean canAccess( UserBase user, T obj );

  public SystemPermissionType[] getRelatedPermissions()
  {
    return _permissions;
  }

  /**
   * One entry per cache, in the same order, holding the value get() returned at construction. A
   * null array throws NullPointerException.
   */
  public static SystemPermissionType[] getPermissionsFromCaches(SystemPermissionType.SystemPermissionTypeCache[] permissionCaches)
  {
    SystemPermissionType[] permissions = new SystemPermissionType[permissionCaches.length];
    for (int i = 0; i < permissionCaches.length; i++)
    {
      SystemPermissionType.SystemPermissionTypeCache permissionCache = permissionCaches[i];
      permissions[i] = permissionCache.get();
    }
    return permissions;
  }

}
