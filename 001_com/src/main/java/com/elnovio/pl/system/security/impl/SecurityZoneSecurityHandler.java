/*
 * Registers create, edit, delete and view permission keys for SecurityZone beans. All four map to
 * static handlers needing the same security-zone-management permission, so there is no view-only
 * grant for zones. The entity name and bean type identify what the keys guard.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.security.SecurityZone;
import com.elnovio.pl.system.security.SecurityZonePermissionKeys;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.IType;

import java.util.Map;

public class SecurityZoneSecurityHandler extends AbstractSecurityHandler {

  protected void addHandlersToMap(Map handlerMap) {
    addPermissionToMap(
        handlerMap,
        SecurityZonePermissionKeys.CREATE,
        new StaticPermissionHandler(
            SystemPermissionType.TC_SECZONEMANAGE.get(),
            "Permission to create a new security zone"
        )
    );
    addPermissionToMap(
        handlerMap,
        SecurityZonePermissionKeys.EDIT,
        new StaticPermissionHandler(
            SystemPermissionType.TC_SECZONEMANAGE.get(),
            "Permission to edit an existing security zone"
        )
    );
    addPermissionToMap(
        handlerMap,
        SecurityZonePermissionKeys.DELETE,
        new StaticPermissionHandler(
            SystemPermissionType.TC_SECZONEMANAGE.get(),
            "Permission to delete a security zone"
        )
    );
    // Unlike roles, viewing a zone needs the management permission rather than a separate view
    // permission.
    addPermissionToMap(
        handlerMap,
        SecurityZonePermissionKeys.VIEW,
        new StaticPermissionHandler(
            SystemPermissionType.TC_SECZONEMANAGE.get(),
            "Permission to view a security zone"
        )
    );
  }

  protected String getEntityName() {
    return "SecurityZone";
  }

  protected IType getBeanClass() {
    return SecurityZone.TYPE.get();
  }
}
