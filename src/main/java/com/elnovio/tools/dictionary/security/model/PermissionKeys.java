package com.elnovio.tools.dictionary.security.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission keys of the dictionary, in the order they were added.
 */
public class PermissionKeys {
  private final List<PermissionKey> _permissionKeys = new ArrayList<>();

  public List<PermissionKey> getPermissionKeys() {
    return _permissionKeys;
  }

  public void addPermissionKey(final PermissionKey permissionKey) {
    _permissionKeys.add(permissionKey);
  }
}
