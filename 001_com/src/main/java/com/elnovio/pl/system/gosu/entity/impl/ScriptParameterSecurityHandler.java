/*
 * Registers the permission checks for script parameters by mapping each of the four permission
 * keys to a StaticPermissionHandler. Each handler carries a system permission type and a
 * description. The two overrides give the superclass the entity name and bean type these checks
 * cover.
 */
package com.elnovio.pl.system.gosu.entity.impl;

import com.elnovio.pl.system.gosu.entity.ScriptParameter;
import com.elnovio.pl.system.gosu.entity.ScriptParameterPermissionKeys;
import com.elnovio.pl.system.security.impl.AbstractSecurityHandler;
import com.elnovio.pl.system.security.impl.StaticPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.IType;

import java.util.Map;

public class ScriptParameterSecurityHandler extends AbstractSecurityHandler
{
  protected void addHandlersToMap(Map handlerMap)
  {
    addPermissionToMap(handlerMap, ScriptParameterPermissionKeys.VIEW,
        new StaticPermissionHandler(SystemPermissionType.TC_SCRPRMVIEW.get(),
            "Permission to view the script parameter list and script parameter details"));
    // Create, edit and delete all test the same manage permission type and differ only in
    // description, so a user holding it gets all three; view uses its own type.
    addPermissionToMap(handlerMap, ScriptParameterPermissionKeys.CREATE,
        new StaticPermissionHandler(SystemPermissionType.TC_SCRPRMMANAGE.get(),
            "Permission to create new script parameters"));
    addPermissionToMap(handlerMap, ScriptParameterPermissionKeys.EDIT,
        new StaticPermissionHandler(SystemPermissionType.TC_SCRPRMMANAGE.get(),
            "Permission to edit existing script parameters"));
    addPermissionToMap(handlerMap, ScriptParameterPermissionKeys.DELETE,
        new StaticPermissionHandler(SystemPermissionType.TC_SCRPRMMANAGE.get(),
            "Permission to delete script parameters"));
  }

  protected String getEntityName()
  {
    return "ScriptParameter";
  }

  protected IType getBeanClass()
  {
    return ScriptParameter.TYPE.get();
  }
}
