/*
 * Registers the permission handlers for GroupRegion entities. Create, edit and delete each map to
 * a static check on the group-edit system permission, so that one permission governs all three
 * actions. getEntityName and getBeanClass tell the base handler which entity these keys belong to.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.assignment.GroupRegion;
import com.elnovio.pl.domain.assignment.GroupRegionPermissionKeys;
import com.elnovio.pl.system.security.impl.AbstractSecurityHandler;
import com.elnovio.pl.system.security.impl.StaticPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.IType;

import java.util.Map;

public class GroupRegionSecurityHandler extends AbstractSecurityHandler {

  @Override
  protected void addHandlersToMap(final Map handlerMap) {
    // The three registrations differ only in their key and in the description text passed to the
    // handler.
    addPermissionToMap(
        handlerMap,
        GroupRegionPermissionKeys.CREATE,
        new StaticPermissionHandler(SystemPermissionType.TC_GROUPEDIT.get(), "Permission to create a group region")
    );
    addPermissionToMap(
        handlerMap,
        GroupRegionPermissionKeys.EDIT,
        new StaticPermissionHandler(SystemPermissionType.TC_GROUPEDIT.get(), "Permission to modify a group region")
    );
    addPermissionToMap(
        handlerMap,
        GroupRegionPermissionKeys.DELETE,
        new StaticPermissionHandler(SystemPermissionType.TC_GROUPEDIT.get(), "Permission to delete a group region")
    );
  }

  @Override
  protected String getEntityName() {
    return "GroupRegion";
  }

  @Override
  protected IType getBeanClass() {
    return GroupRegion.TYPE.get();
  }
}
