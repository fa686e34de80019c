/*
 * Registers the four activity-pattern permissions through the decentralized-admin helpers. Create
 * goes through a StaticPermissionHandler, while view, edit and delete use object handlers whose
 * organization checks come from canViewEntity and canModifyBean.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.domain.activity.ActivityPatternBase;
import com.elnovio.pl.domain.activity.ActivityPatternBasePermissionKeys;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.IType;

import java.util.Map;

public class DecentralizedAdminActivityPatternSecurityHandler extends DecentralizedAdminSecurityHandler {

  protected void addHandlersToMap(Map handlerMap) {
    addCreatePermission(handlerMap, ActivityPatternBasePermissionKeys.CREATE, SystemPermissionType.TC_ACTPATCREATE.get(), "Permission to create a new ActivityPattern");
    addViewPermission(handlerMap, ActivityPatternBasePermissionKeys.VIEW, SystemPermissionType.TC_ACTPATVIEW.get());
    addEditPermission(handlerMap, ActivityPatternBasePermissionKeys.EDIT, SystemPermissionType.TC_ACTPATEDIT.get());
    addDeletePermission(handlerMap, ActivityPatternBasePermissionKeys.DELETE, SystemPermissionType.TC_ACTPATDELETE.get());
  }

  protected String getEntityName() {
    return "ActivityPattern";
  }

  /**
   * addHandler compares this type with each key's object type and rejects keys that belong to any
   * other entity.
   */
  protected IType getBeanClass() {
    return ActivityPatternBase.TYPE.get();
  }

}
