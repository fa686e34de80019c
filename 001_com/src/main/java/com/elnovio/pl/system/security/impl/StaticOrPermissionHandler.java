/*
 * Grants access when the user holds any one of several static permission keys for the object, with
 * a fixed description and a localized error message.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.security.PermissionKeys;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to test a group of permissions and return true if one of them applies to a given object.
 */
public class StaticOrPermissionHandler extends AbstractPermissionHandler {
  /**
   * Checked in array order; the array is stored as passed.
   */
  private PermissionKeys.StaticPermissionKey[] _keys;

  private String _description;
  private DisplayKey _exceptionMessage;

  public StaticOrPermissionHandler(PermissionKeys.StaticPermissionKey[] keys, String description, DisplayKey exceptionMessage) {
    _keys = keys;
    _description = description;
    _exceptionMessage = exceptionMessage;
  }

  public String getExceptionMessage() {
    // Localizes the stored display key with no arguments on each call.
    return _exceptionMessage.localize();
  }

  public boolean hasPermission(UserBase user, Object obj) {
    // Stops at the first key the user holds. An empty array always yields false.
    for (int i = 0; i < _keys.length; i++) {
      if (user.hasPermission(obj, _keys[i])) {
        return true;
      }
    }
    return false;
  }

  /**
   * Reports false even though hasPermission passes the object on to each key check.
   */
  public boolean isObjectBased() {
    return false;
  }

  public SystemPermissionType[] getRelatedPermissions() {
    List list = new ArrayList();
    for (int i = 0; i < _keys.length; i++) {
      // Gathers the related permissions of every key into one list, in key order.
      addAllRelatedPermissions(_keys[i], list);
    }
    return (SystemPermissionType[]) list.toArray(new SystemPermissionType[list.size()]);
  }

  public String getDescription() {
    return _description;
  }

}
