/*
 * Registers the activity pattern permission checks with the security handler base class. Each of
 * the four permission keys (view, create, edit, delete) is mapped to a system permission type plus
 * a readable description. The entity name and bean type tell the base class which beans these
 * handlers guard.
 */
package com.elnovio.pl.domain.activity.impl;

import com.elnovio.pl.domain.activity.ActivityPatternBase;
import com.elnovio.pl.domain.activity.ActivityPatternBasePermissionKeys;
import com.elnovio.pl.system.security.impl.AbstractSecurityHandler;
import com.elnovio.pl.system.security.impl.StaticPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.IType;

import java.util.Map;

public class ActivityPatternBaseSecurityHandler extends AbstractSecurityHandler
{
  /**
  * Adds the activity pattern permission handlers to the given map
  *
  * @param handlerMap The map.
  */
  protected void addHandlersToMap(Map handlerMap)
  {
    addPermissionToMap(handlerMap,
      ActivityPatternBasePermissionKeys.VIEW,new StaticPermissionHandler(
        SystemPermissionType.TC_ACTPATVIEW.get(),
        "Permission to view activity patterns"));
    addPermissionToMap(handlerMap,
      ActivityPatternBasePermissionKeys.CREATE,new StaticPermissionHandler(
        SystemPermissionType.TC_ACTPATCREATE.get(),
        "Permission to create activity patterns"));
    addPermissionToMap(handlerMap,
      ActivityPatternBasePermissionKeys.EDIT,new StaticPermissionHandler(
        SystemPermissionType.TC_ACTPATEDIT.get(),
        "Permission to edit activity patterns"));
    addPermissionToMap(handlerMap,
      ActivityPatternBasePermissionKeys.DELETE,new StaticPermissionHandler(
        SystemPermissionType.TC_ACTPATDELETE.get(),
        "Permission to delete activity patterns"));
  }

  protected String getEntityName()
  {
    // Returned as a fixed string, separate from the bean type below, so keep the two consistent if
    // either changes.
    return "ActivityPattern";
  }

  protected IType getBeanClass()
  {
    return ActivityPatternBase.TYPE.get();
  }
}
