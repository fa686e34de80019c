/*
 * Registers the permission checks for group beans with the shared security handler machinery.
 * addHandlersToMap maps each group permission key to a handler: view, create, edit, delete and
 * tree view each get a static handler tied to one system permission type with a readable
 * description. The two load-factor keys get dedicated handler classes with their own logic.
 * getEntityName and getBeanClass identify the bean type these permissions apply to.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupPermissionKeys;
import com.elnovio.pl.system.security.impl.AbstractSecurityHandler;
import com.elnovio.pl.system.security.impl.StaticPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.IType;

import java.util.Map;

public class GroupSecurityHandler extends AbstractSecurityHandler {
  protected void addHandlersToMap(Map handlerMap) {
    addPermissionToMap(handlerMap,
        GroupPermissionKeys.VIEW,
        new StaticPermissionHandler(SystemPermissionType.TC_GROUPVIEW.get(),
            "Permission to view a group's details"));
    addPermissionToMap(handlerMap,
        GroupPermissionKeys.CREATE,
        new StaticPermissionHandler(SystemPermissionType.TC_GROUPCREATE.get(),
            "Permission to create a new group"));
    addPermissionToMap(handlerMap,
        GroupPermissionKeys.EDIT,
        new StaticPermissionHandler(SystemPermissionType.TC_GROUPEDIT.get(),
            "Permission to edit an existing group"));
    addPermissionToMap(handlerMap,
        GroupPermissionKeys.DELETE,
        new StaticPermissionHandler(SystemPermissionType.TC_GROUPDELETE.get(),
            "Permission to delete a group"));
    addPermissionToMap(handlerMap,
        GroupPermissionKeys.VIEW_TREE,
        new StaticPermissionHandler(SystemPermissionType.TC_GROUPTREEVIEW.get(),
            "Permission to view the user/group tree"));
    // The load-factor keys need more than a single system permission;
    // ManageLoadFactorsPermissionHandler, for example, also grants access to a group member whose
    // load factor type is the admin type.
    addPermissionToMap(handlerMap,
        GroupPermissionKeys.VIEW_LOADFACTORS,
        new ViewLoadFactorsPermissionHandler());
    addPermissionToMap(handlerMap,
        GroupPermissionKeys.MANAGE_LOAD_FACTORS,
        new ManageLoadFactorsPermissionHandler());
  }

  protected String getEntityName() {
    return "Group";
  }

  protected IType getBeanClass() {
    return GroupBase.TYPE.get();
  }
}
