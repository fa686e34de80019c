package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.PermissionHandlerConfig;

import entity.User;

import gw.api.locale.DisplayKey;

import java.util.Collection;

import typekey.SystemPermissionType;

/**
 * Grants access in two steps: the user must hold the single system permission, and then canAccess
 * must accept the specific object.
 */
public abstract class ObjectPermissionHandler extends AbstractPermissionHandler {
  private final SystemPermissionType _permission;
  // permission description and message key can be set by calling public constructor
  // or when constructed by plugin from security.xml
  private final String _description;
  private final String _displayKey;

  public ObjectPermissionHandler(SystemPermissionType perm) {
    _permission = perm;
    _description = null;
    _displayKey = null;
  }

  /**
   * The config must list exactly one permission. Zero or several permissions are rejected with
   * IllegalArgumentException.
   */
  public ObjectPermissionHandler(PermissionHandlerConfig config) {
    if (config.getPermissions().size() != 1) {
      throw new IllegalArgumentException("Only one SystemPermType allowed: " + config
          .getPermissions());
    }
    _permission = config.getPermissions().get(0);
    _description = config.getDescription();
    _displayKey = config.getDisplayKey();
  }

  /**
   * A configured display key takes precedence. Otherwise a generic message is built around
   * getDescription().
   */
  @Override
  public String getExceptionMessage() {
    if (_displayKey != null) {
      return PLDependencies.getLanguages().getProperty(_displayKey);
    }
    
    return DisplayKey.get("Java.Error.Permission.Generic", getDescription());
  }

  @Override
  public String getDescription() {
    // A configured description wins; otherwise the permission's own description is used.
    return _description == null ? _permission.getDescription() : _description;
  }

  /**
   * Final so the order cannot change. A null user is denied, an unrestricted user skips both
   * checks, and canAccess runs only after the system permission passes.
   */
  @Override
  final public boolean hasPermission(User user, Object obj) {
    if (user == null) {
      return false;
    }

    // this will allow any system (internal) user in
    if (user.isUnrestrictedUser()) {
      return true;
    }

    // does the user have the system permission, and may he access this object?
    if (checkSystemPermission(user, _permission)) {
      return canAccess(user, obj);
    }
    else {
      return false;
    }

  }
  
  @Override
  public Collection<SystemPermissionType> getRelatedPermissions() {
    return collectNonNullToTreeSet(_permission);
  }

  /**
   * This is the second check, after we've determined that the user has the correct SystemPermission
   * @param user the user who is requesting access, who has the right permission
   * @param o the object for which we're seeking access
   * @return true if the user has the permission, false otherwise
   */
  abstract protected boolean canAccess(User user, Object o);
}
