/*
 * Decides whether a user may view an AB contact. The bean's subtype picks rows from the security
 * manager's view table, and no preferred-vendor gate applies. A null target is answered by
 * TC_ABVIEW alone.
 */
package com.elnovio.pl.domain.contact.security;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.entity.IEntityType;

public class ViewABContactPermissionHandler extends AbstractContactPermissionHandler {

  /**
   * One full row of this table is enough to grant viewing.
   */
  protected SystemPermissionType[][] getPermissionsForSubtype(IEntityType entityType) {
    return PLDependencies.getGWSecurityManager().getViewPermissionsForSubtype(entityType);
  }

  protected String getPermissionHandlerName() {
    return "ViewABContactPermissionHandler";
  }

  @Override
  public String getExceptionMessage() {
    return PLDisplayKeys.Java_Error_Permission_ViewABContact.localize();
  }

  @Override
  public SystemPermissionType[] getRelatedPermissions() {
    return PLDependencies.getGWSecurityManager().getAllRelatedViewPermissions();
  }

  @Override
  public String getDescription() {
    return "Permission to view an AB Contact";
  }

  @Override
  protected SystemPermissionType getDefaultPermissionForNullObj() {
    return SystemPermissionType.TC_ABVIEW.get();
  }

}
