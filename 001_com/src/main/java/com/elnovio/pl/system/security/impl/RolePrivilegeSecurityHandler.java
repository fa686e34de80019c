/*
 * Registers the create, edit and delete permission keys for RolePrivilege beans. Each key maps to
 * a static handler that needs the role-management system permission, so a user holding it may do
 * all three. The entity name and bean type identify what these keys guard.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.security.RolePrivilege;
import com.elnovio.pl.system.security.RolePrivilegePermissionKeys;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.IType;

import java.util.Map;

public class RolePrivilegeSecurityHandler extends AbstractSecurityHandler {

  /**
   * No view key is registered here, unlike RoleSecurityHandler.
   */
  protected void addHandlersToMap(Map handlerMap) {
    addPermissionToMap(
        handlerMap,
        RolePrivilegePermissionKeys.CREATE,
        new StaticPermissionHandler(
            SystemPermissionType.TC_ROLEMANAGE.get(),
            "Permission to create a new role-privilege mapping"
        )
    );
    addPermissionToMap(
        handlerMap,
        RolePrivilegePermissionKeys.EDIT,
        new StaticPermissionHandler(
            SystemPermissionType.TC_ROLEMANAGE.get(),
            "Permission to edit an existing role-privilege mapping"
        )
    );
    addPermissionToMap(
        handlerMap,
        RolePrivilegePermissionKeys.DELETE,
        new StaticPermissionHandler(
            SystemPermissionType.TC_ROLEMANAGE.get(),
            "Permission to delete a role-privilege mapping"
        )
    );
  }

  /**
   * Name and type identify RolePrivilege as the guarded entity.
   */
  protected String getEntityName() {
    return "RolePrivilege";
  }

  protected IType getBeanClass() {
    return RolePrivilege.TYPE.get();
  }
}
