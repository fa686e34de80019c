/*
 * Maps the role create, view, edit and delete keys to decentralized-admin handlers. View has its
 * own system permission, while create, edit and delete all require the same manage permission,
 * with edit and delete further limited by the organization rules in canModifyBean.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.security.Role;
import com.elnovio.pl.system.security.RolePermissionKeys;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.IType;

import java.util.Map;

/**
 * Security handler for decentralized administration.
 */
public class DecentralizedAdminRoleSecurityHandler extends DecentralizedAdminSecurityHandler {

  protected void addHandlersToMap(Map handlerMap) {
    addCreatePermission(handlerMap, RolePermissionKeys.CREATE, SystemPermissionType.TC_ROLEMANAGE.get(), "Permission to create a new role");
    addViewPermission(handlerMap, RolePermissionKeys.VIEW, SystemPermissionType.TC_ROLEVIEW.get());
    addEditPermission(handlerMap, RolePermissionKeys.EDIT, SystemPermissionType.TC_ROLEMANAGE.get());
    addDeletePermission(handlerMap, RolePermissionKeys.DELETE, SystemPermissionType.TC_ROLEMANAGE.get());
  }

  protected String getEntityName() {
    // This name appears in the error messages of addHandler and getPermissionHandler.
    return "Role";
  }

  protected IType getBeanClass() {
    return Role.TYPE.get();
  }

}
