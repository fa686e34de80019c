/*
 * Registers create, edit and delete permission keys for UserRole beans. All three need the
 * user-grant-roles permission rather than role-management, so assigning roles to users is
 * controlled separately from defining roles. The entity name and bean type identify what the keys
 * guard.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.security.UserRole;
import com.elnovio.pl.system.security.UserRolePermissionKeys;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.IType;

import java.util.Map;

public class UserRoleSecurityHandler extends AbstractSecurityHandler {

  protected void addHandlersToMap(Map handlerMap) {
    // Each mapping uses its own handler instance, though all check the same permission.
    addPermissionToMap(
        handlerMap,
        UserRolePermissionKeys.CREATE,
        new StaticPermissionHandler(
            SystemPermissionType.TC_USERGRANTROLES.get(),
            "Permission to create a new user-role mapping"
        )
    );
    addPermissionToMap(
        handlerMap,
        UserRolePermissionKeys.EDIT,
        new StaticPermissionHandler(
            SystemPermissionType.TC_USERGRANTROLES.get(),
            "Permission to edit an existing user-role mapping"
        )
    );
    addPermissionToMap(
        handlerMap,
        UserRolePermissionKeys.DELETE,
        new StaticPermissionHandler(
            SystemPermissionType.TC_USERGRANTROLES.get(),
            "Permission to delete a user-role mapping"
        )
    );
  }

  protected String getEntityName() {
    return "UserRole";
  }

  protected IType getBeanClass() {
    return UserRole.TYPE.get();
  }
}
