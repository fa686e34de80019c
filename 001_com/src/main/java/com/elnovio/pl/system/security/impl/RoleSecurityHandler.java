/*
 * Registers permission keys for Role beans, each mapped to a static handler for one system
 * permission. Viewing needs the role-view permission, while create, edit and delete all need
 * role-management. The entity name and bean type identify Role as the guarded entity.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.security.Role;
import com.elnovio.pl.system.security.RolePermissionKeys;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.IType;

import java.util.Map;

public class RoleSecurityHandler extends AbstractSecurityHandler {

  protected void addHandlersToMap(Map handlerMap) {
    // Viewing has its own permission, so read access can be granted without management rights.
    addPermissionToMap(
        handlerMap,
        RolePermissionKeys.VIEW,
        new StaticPermissionHandler(
            SystemPermissionType.TC_ROLEVIEW.get(),
            "Permission to view the list of roles or a role's details"
        )
    );
    // Create, edit and delete share one permission, so granting any of them grants all three.
    addPermissionToMap(
        handlerMap,
        RolePermissionKeys.CREATE,
        new StaticPermissionHandler(
            SystemPermissionType.TC_ROLEMANAGE.get(),
            "Permission to create a new role"
        )
    );
    addPermissionToMap(
        handlerMap,
        RolePermissionKeys.EDIT,
        new StaticPermissionHandler(
            SystemPermissionType.TC_ROLEMANAGE.get(),
            "Permission to edit an existing role"
        )
    );
    addPermissionToMap(
        handlerMap,
        RolePermissionKeys.DELETE,
        new StaticPermissionHandler(
            SystemPermissionType.TC_ROLEMANAGE.get(),
            "Permission to delete a role"
        )
    );
  }

  protected String getEntityName() {
    return "Role";
  }

  protected IType getBeanClass() {
    return Role.TYPE.get();
  }
}
