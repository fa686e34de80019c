/*
 * Maps the four region permission keys to static system-permission checks. VIEW needs the
 * region-view permission. CREATE, EDIT and DELETE all need the one region-manage permission, so a
 * user who holds it gets all three. The handler reports its entity name and bean type to the base
 * class, and both name the Region entity.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.assignment.Region;
import com.elnovio.pl.domain.assignment.RegionPermissionKeys;
import com.elnovio.pl.system.security.impl.AbstractSecurityHandler;
import com.elnovio.pl.system.security.impl.StaticPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.IType;

import java.util.Map;

/**
 * Implements the security required for Region entities.
 */
public class RegionSecurityHandler extends AbstractSecurityHandler {
  /**
   * @see AbstractSecurityHandler#addHandlersToMap
   */
  @Override
  protected void addHandlersToMap(Map handlerMap) {
    // VIEW permission
    addPermissionToMap(handlerMap, RegionPermissionKeys.VIEW,
      new StaticPermissionHandler(SystemPermissionType.TC_REGIONVIEW.get(), "Permission to view a list of regions or a regions details"));

    // CREATE permission
    addPermissionToMap(handlerMap, RegionPermissionKeys.CREATE,
      new StaticPermissionHandler(SystemPermissionType.TC_REGIONMANAGE.get(), "Permission to create a new region"));

    // EDIT permission
    addPermissionToMap(handlerMap, RegionPermissionKeys.EDIT,
      new StaticPermissionHandler(SystemPermissionType.TC_REGIONMANAGE.get(), "Permission to edit an existing region"));

    // DELETE permission
    addPermissionToMap(handlerMap, RegionPermissionKeys.DELETE,
      new StaticPermissionHandler(SystemPermissionType.TC_REGIONMANAGE.get(), "Permission to delete a region"));

  }

  @Override
  protected String getEntityName() {
    // Must stay consistent with the Region type returned by getBeanClass below.
    return "Region";
  }

  @Override
  protected IType getBeanClass() {
    return Region.TYPE.get();
  }
}
