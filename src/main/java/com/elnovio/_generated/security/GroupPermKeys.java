package com.elnovio._generated.security;

import com.elnovio.pl.system.security.OptionalObjectPermissionKey;
import com.elnovio.pl.system.security.PermissionHandlerConfig;
import com.elnovio.pl.system.security.PermissionKey;
import com.elnovio.pl.system.security.StaticPermissionKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Permission keys of the Group entity. Each key is granted by the system permission its config names;
 * a key whose config names none is never granted.
 */
public class GroupPermKeys {
  public static final OptionalObjectPermissionKey EDIT = new OptionalObjectPermissionKey("edit", entity.Group.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("groupedit").build());
  public static final StaticPermissionKey MANAGELOADFACTORS = new StaticPermissionKey("manageloadfactors", entity.Group.class.getSimpleName(), PermissionHandlerConfig.builder().withPermissions("manageldfctrs").build());

  public static List<PermissionKey> getPermissionKeys() {
    List<PermissionKey> permissionKeys = new ArrayList<PermissionKey>();
    permissionKeys.add(EDIT);
    permissionKeys.add(MANAGELOADFACTORS);
    return Collections.unmodifiableList(permissionKeys);
  }
}
