package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.security.PermissionKeys;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

/**
 * Generic Permission handler which tests for one of a number of individual system permissions.
 */
public class GenericPermissionHandler
        extends AbstractPermissionHandler
{
  /**
   * Access is granted if the user holds any one of these permissions; the order only decides which
   * check runs first.
   */
  private SystemPermissionType[] _permissions;
  private String _description;
  private String _exceptionMessageDisplayKeyCode;
  private PermissionKeys.PermissionKey _wrap;


  /**
   * @param permissions permission
   * @param description sets the description in case the permission becomes configurable
   * @param exceptionMessage message when the user is denied this permission
   */
  public GenericPermissionHandler( SystemPermissionType permissions, String description, DisplayKey exceptionMessage )
  {
    // Every convenience constructor passes a null wrap, so only the two full constructors can add
    // a gating permission.
    this( null, new SystemPermissionType[]{permissions}, description, exceptionMessage );
  }

  /**
   * @param perm1 first permission overriding check
   * @param perm2 second permission overriding check
   * @param description sets the description in case the permission becomes configurable
   * @param exceptionMessage message when the user is denied this permission
   */
  public GenericPermissionHandler( SystemPermissionType perm1, SystemPermissionType perm2, String description, DisplayKey exceptionMessage )
  {
    this( null, new SystemPermissionType[]{perm1, perm2}, description, exceptionMessage );
  }

  /**
   * @param permissions  used for user to have one or more of the required permissions
   * @param description sets the description in case the permission becomes configurable
   * @param exceptionMessage message when the user is denied this permission
   */
  public GenericPermissionHandler( SystemPermissionType[] permissions, String description, DisplayKey exceptionMessage )
  {
    this( null, permissions, description, exceptionMessage );
  }

  /**
   * @param permissionCaches used for user to have one or more of the required permissions
   * @param description sets the description in case the permission becomes configurable
   * @param exceptionMessage message when the user is denied this permission
   */
  public GenericPermissionHandler( SystemPermissionType.SystemPermissionTypeCache[] permissionCaches, String description, DisplayKey exceptionMessage)
  {
    this( null, getPermissionsFromCaches(permissionCaches), description, exceptionMessage );
  }

  /**
   * @param permission permission
   * @param description sets the description in case the permission becomes configurable
   * @param exceptionMessageDisplayKeyCode message if user doesn't have permission
   */
  public GenericPermissionHandler( SystemPermissionType permission, String description, String exceptionMessageDisplayKeyCode)
  {
    this( null, new SystemPermissionType[]{permission}, description, exceptionMessageDisplayKeyCode);
  }

  /**
   * @param perm1 first permission overriding check
   * @param perm2 second permission overriding check
   * @param description sets the description in case the permission becomes configurable
   * @param exceptionMessageDisplayKeyCode message if user doesn't have permission
   */
  public GenericPermissionHandler( SystemPermissionType perm1, SystemPermissionType perm2, String description, String exceptionMessageDisplayKeyCode)
  {
    this( null, new SystemPermissionType[]{perm1, perm2}, description, exceptionMessageDisplayKeyCode);
  }

  /**
   * @param permissions  used for user to have one or more of the required permissions
   * @param description sets the description in case the permission becomes configurable
   * @param exceptionMessageDisplayKeyCode message if user doesn't have permission
   */
  public GenericPermissionHandler( SystemPermissionType[] permissions, String description, String exceptionMessageDisplayKeyCode)
  {
    this( null, permissions, description, exceptionMessageDisplayKeyCode);
  }

  /**
   * @param permissionCaches  used for user to have one or more of the required permissions
   * @param description sets the description in case the permission becomes configurable
   * @param exceptionMessageDisplayKeyCode message if user doesn't have permission
   */
  public GenericPermissionHandler( SystemPermissionType.SystemPermissionTypeCache[] permissionCaches, String description, String exceptionMessageDisplayKeyCode)
  {
    this( null, getPermissionsFromCaches(permissionCaches), description, exceptionMessageDisplayKeyCode);
  }

  /**
   * Full constructor with a wrap permission
   *
   * @param wrap         wrap permission to determine rights to use the permission handler
   * @param permissions  used for user to have one or more of the required permissions
   * @param description sets the description in case the permission becomes configurable
   * @param exceptionMessage message when the user is denied this permission
   */
  public GenericPermissionHandler( PermissionKeys.PermissionKey wrap, SystemPermissionType[] permissions, String description, DisplayKey exceptionMessage )
  {
    // The display key is kept only as its tag and resolved when getExceptionMessage is called. A
    // null exceptionMessage throws NullPointerException here.
    this( wrap, permissions, description, exceptionMessage.getTag() );
  }

  /**
   * Full constructor with a wrap permission
   *
   * @param wrap         wrap permission to determine rights to use the permission handler
   * @param permissions  used for user to have one or more of the required permissions
   * @param description  sets the description in case the permission becomes configurable
   * @param exceptionMessageDisplayKeyCode message if user doesn't have permission
   */
  public GenericPermissionHandler( PermissionKeys.PermissionKey wrap, SystemPermissionType[] permissions, String description, String exceptionMessageDisplayKeyCode)
  {
    _wrap = wrap;
    _permissions = permissions;
    _description = description;
    _exceptionMessageDisplayKeyCode = exceptionMessageDisplayKeyCode;
  }

  /**
   * Looks up the stored key in the locale properties. If the lookup throws anything, the raw key
   * code is returned so a denial still has a message.
   */
  public String getExceptionMessage()
  {
    try
    {
      return PLDependencies.getLocales().getProperty(_exceptionMessageDisplayKeyCode );
    }
    catch( Throwable ignore )
    {
      return _exceptionMessageDisplayKeyCode;
    }
  }

  public String getDescription()
  {
    return _description;
  }

  /**
   * Rules apply in this order: a null user is denied, and an unrestricted user is allowed before
   * the wrap is consulted. A set wrap must then pass, and after that any one listed permission is
   * enough. An empty permission array always denies.
   */
  public boolean hasPermission( UserBase user, Object obj )
  {
    if ( user == null )
    {
      return false;
    }

    if ( user.isUnrestrictedUser() )
    {
      return true;
    }

    // The wrap is checked against the same object. Failing it denies at once, whatever individual
    // permissions the user holds.
    if ( _wrap != null && !user.hasPermission( obj, _wrap ))
    {
      return false;
    }

    for (SystemPermissionType _permission: _permissions)
    {
      if (checkSystemPermission(user, obj, _permission))
      {
        return true;
      }
    }

    return false;
  }

  public boolean isObjectBased()
  {
    // Only a wrap that is an ObjectPermissionKey makes this handler object based. A null wrap
    // never does.
    return _wrap != null && _wrap instanceof PermissionKeys.ObjectPermissionKey;
  }

  public SystemPermissionType[] getRelatedPermissions()
  {
    return _permissions;
  }

  /**
   * Must be static because the constructors call it inside this(...), before the instance exists.
   * It yields one entry per cache, in the same order, holding the value get() returned at that
   * moment. A null array throws NullPointerException.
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
