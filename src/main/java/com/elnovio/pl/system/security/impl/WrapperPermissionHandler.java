package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.security.ConfigurablePermissionHandler;

import entity.User;

import gw.api.locale.DisplayKey;

import java.util.Collection;

import typekey.SystemPermissionType;

/**
 * Permission handler that wraps an existing, configurable permission handler. The handler constructor
 * accepts an optional SystemPermissionType parameter. If present, any user who has this permission is given
 * access. Otherwise the wrapped handler must grant access, and the user must also have the system permission
 * that the wrapped handler associates with the checked object, if there is one. isPermittedFunction,
 * hasPermissionOnEntity and hasPermissionOnCommonEntity are not overridden, and will remain same as the wrapped
 * handler.
 */
public class WrapperPermissionHandler extends AbstractPermissionHandler {
  ///////////////  Fields  //////////////////////////////////////////////////////////////////////////
  private ConfigurablePermissionHandler _wrappedHandler;
  private SystemPermissionType _overridePermission;

  //////////////  Constructors  ////////////////////////////////////////////////////////////////////
  public WrapperPermissionHandler(ConfigurablePermissionHandler wrappedHandler,
      SystemPermissionType overridePermission) {
    _wrappedHandler = wrappedHandler;
    _overridePermission = overridePermission;
  }

  //////////////  Methods  /////////////////////////////////////////////////////////////////////////
  protected String getExceptionMessage(Object obj) {
    // A null obj skips the lookup. So does an obj with no associated system permission. Both get
    // the generic message with an empty parameter.
    if (obj != null) { //obj can be null here
      SystemPermissionType systemPermission =
          _wrappedHandler.getSystemPermission(obj);
      if (systemPermission != null) {
        Object[] params = {systemPermission.getDescription()};
        return DisplayKey.get("Java.Error.Permission.Generic", params);
      }
    }

    return getExceptionMessage();
  }

  @Override
  public String getExceptionMessage() {
    return DisplayKey.get("Java.Error.Permission.Generic", "");
  }

  @Override
  public String getDescription() {
    return _wrappedHandler.getDescription();
  }

  /**
   * Returns true if the given user has permission to do the given obj.
   *
   * @param user The user to check.
   * @param obj  The object (entity, function, query...) to check.
   * @return true if the given user has permission to do the given obj.
   */
  @Override
  public boolean hasPermission(User user, Object obj) {
    // The override permission short-circuits every other check: a user who has it is granted
    // access without the wrapped handler being consulted. A null override always falls through to
    // the wrapped handler.
    if (_overridePermission != null && checkSystemPermission(user, _overridePermission)) {
      return true;
    } else if (_wrappedHandler.hasPermission(user, obj) == false) {
      return false;
    } else {
      // Only reached after the wrapped handler has granted access. The user must also hold the
      // system permission the wrapped handler ties to obj, unless it ties none (null).
      SystemPermissionType permissionToCheck = _wrappedHandler.getSystemPermission(obj);
      return permissionToCheck == null || checkSystemPermission(user, permissionToCheck);
    }
  }

  /**
   * Returns the permissions that matter to this handler, as reported by the wrapped handler.
   */
  @Override
  public Collection<SystemPermissionType> getRelatedPermissions() {
    return _wrappedHandler.getRelatedPermissions();
  }
}
