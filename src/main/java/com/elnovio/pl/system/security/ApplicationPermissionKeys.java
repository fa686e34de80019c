/*
 * Looks up permission keys for a type by permission name, grouped by type, or as a whole.
 * ApplicationPermissionKeysBase implements it from a lazily built map.
 */
package com.elnovio.pl.system.security;

import gw.lang.reflect.IType;

import java.util.Iterator;
import java.util.Map;

public interface ApplicationPermissionKeys {

  PermissionKeys.PermissionKey getPermissionKey(IType type, String permission);
  PermissionKeys.StaticPermissionKey getStaticPermissionKey(IType type, String permission);
  PermissionKeys getPermissionKeysForType(IType type);
  Map getPermissionKeysMapByType();

  Iterator iterateAllPermissionKeys();
  Map getPermissionKeys();

}
