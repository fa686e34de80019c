package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.assignment.Region;
import com.elnovio.pl.domain.assignment.RegionPermissionKeys;
import com.elnovio.pl.system.security.impl.DecentralizedAdminSecurityHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.IType;

import java.util.Map;

/**
 * Handlers for granting permissions to region objects.
 *
 *  create - Permission to create a new region 
 *  view - Permission to view region information
 *  edit - Permission to modify existing regions
 *  delete - Permission to delete regions
 */

public class DecentralizedAdminRegionSecurityHandler extends DecentralizedAdminSecurityHandler {

  @Override
  protected void addHandlersToMap(final Map handlerMap) {
    // Create, edit and delete all require REGIONMANAGE, and only view uses REGIONVIEW. Only create
    // carries a description text.
    addCreatePermission(handlerMap, RegionPermissionKeys.CREATE, SystemPermissionType.TC_REGIONMANAGE.get(), "Permission to create a new region");
    addViewPermission(handlerMap, RegionPermissionKeys.VIEW, SystemPermissionType.TC_REGIONVIEW.get());
    addEditPermission(handlerMap, RegionPermissionKeys.EDIT, SystemPermissionType.TC_REGIONMANAGE.get());
    addDeletePermission(handlerMap, RegionPermissionKeys.DELETE, SystemPermissionType.TC_REGIONMANAGE.get());
  }

  @Override
  protected String getEntityName() {
    return "Region";
  }

  /**
   * The handlers above apply to Region beans.
   */
  @Override
  protected IType getBeanClass() {
    return Region.TYPE.get();
  }
}
