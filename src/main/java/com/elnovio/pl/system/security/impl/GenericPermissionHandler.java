/*
 * Grants access when a user holds any one permission from a list. Its constructors take the list,
 * a description and an optional display-key code, either directly or from a
 * PermissionHandlerConfig; the list also forms the related permissions.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.security.PermissionHandlerConfig;

import entity.User;

import java.util.Collection;

import typekey.SystemPermissionType;

public class GenericPermissionHandler extends AbstractPermissionHandler {
  private SystemPermissionType[] _permissions;
  private String _description;
  private String _exceptionMessageDisplayKeyCode;

  public GenericPermissionHandler(SystemPermissionType permission, String description, DisplayKey exceptionMessage) {
    // A single permission becomes a one-element array.
    this(new SystemPermissionType[]{permission}, description, exceptionMessage);
  }

  public GenericPermissionHandler(SystemPermissionType[] permissions, String description, DisplayKey exceptionMessage) {
    // The display key contributes only its tag, which becomes the key code.
    this(permissions, description, exceptionMessage.getTag());
  }

  public GenericPermissionHandler(SystemPermissionType[] permissions, String description, String exceptionMessageDisplayKeyCode) {
    _permissions = permissions;
    _description = description;
    _exceptionMessageDisplayKeyCode = exceptionMessageDisplayKeyCode;
  }

  public GenericPermissionHandler(PermissionHandlerConfig config) {
    _permissions = config.getPermissions().stream().toArray(SystemPermissionType[]::new);
    _description = config.getDescription();
    _exceptionMessageDisplayKeyCode = config.getDisplayKey();
  }

  @Override
  public String getExceptionMessage() {
    // With a key code, the message is that key's text; without one, it is the generic permission
    // message filled with the description.
    if (_exceptionMessageDisplayKeyCode != null) {
      return PLDependencies.getLanguages().getProperty(_exceptionMessageDisplayKeyCode);
    }
    return gw.api.locale.DisplayKey.get("Java.Error.Permission.Generic", _description);
  }

  @Override
  public String getDescription() {
    return _description;
  }

  /**
   * Checks a users permission
   *
   * @param user   the user
   * @param entity unused parameter
   * @return true if they have the permission else no
   */
  @Override
  public boolean hasPermission(User user, Object entity) {
    // A null user never has the permission, an unrestricted user always has it
    if (user == null) {
      return false;
    } else if (user.isUnrestrictedUser()) {
      return true;
    }
    // One match is enough. For {A, B} and a user who holds only B, A fails, B succeeds and the
    // result is true; an empty list gives false.
    for (SystemPermissionType p : _permissions) {
      if (checkSystemPermission(user, p)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Collection<SystemPermissionType> getRelatedPermissions() {
    // Nulls are dropped and duplicates collapse in the sorted set.
    return collectNonNullToTreeSet(_permissions);
  }
}
