/*
 * Registers permission handlers for GroupUser beans, the user-to-group mappings. Create, edit and
 * delete all map to static handlers on the same group-edit system permission, so whoever may edit
 * groups may also change their memberships. getEntityName and getBeanClass name the GroupUser type
 * these checks apply to.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.GroupUserPermissionKeys;
import com.elnovio.pl.system.security.impl.AbstractSecurityHandler;
import com.elnovio.pl.system.security.impl.StaticPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.IType;

import java.util.Map;

public class GroupUserSecurityHandler extends AbstractSecurityHandler {
  protected void addHandlersToMap(Map handlerMap) {
    addPermissionToMap(handlerMap,
        GroupUserPermissionKeys.CREATE,
        new StaticPermissionHandler(SystemPermissionType.TC_GROUPEDIT.get(),
            "Permission to create a new user-group mapping"));
    addPermissionToMap(handlerMap,
        GroupUserPermissionKeys.EDIT,
        new StaticPermissionHandler(SystemPermissionType.TC_GROUPEDIT.get(),
            "Permission to edit an existing user-group mapping"));
    addPermissionToMap(handlerMap,
        GroupUserPermissionKeys.DELETE,
        new StaticPermissionHandler(SystemPermissionType.TC_GROUPEDIT.get(),
            "Permission to delete a user-group mapping"));
  }

  protected String getEntityName() {
    return "GroupUser";
  }

  protected IType getBeanClass() {
    return GroupUser.TYPE.get();
  }
}
