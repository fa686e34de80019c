package com.elnovio.tools.dictionary.security.model;

import java.util.ArrayList;
import java.util.List;

/**
 * System permissions of the dictionary, in the order they were added.
 */
public class SystemPermissions {
  private final List<SystemPermission> _systemPermissions = new ArrayList<>();

  public List<SystemPermission> getSystemPermissions() {
    return _systemPermissions;
  }

  public void addSystemPermission(final SystemPermission systemPermission) {
    _systemPermissions.add(systemPermission);
  }
}
