package com.elnovio.pl.system.security;

import typekey.SystemPermissionType;

/**
 * An ObjectPermissionHandler that can also define the system permission that is required to view, edit or
 * delete instances of the class being handled.
 */
public interface ConfigurablePermissionHandler extends PermissionHandler
{

  /**
   * Returns the system permission required to view, edit or delete an instance of the class this
   * ObjectPermissionHandler is handling.  If there is no system permission type associated with this handler, returns null.
   *
   * @param obj the object that the permission is required to view.
   * @return    the system permission required to view the specified object
   */
  SystemPermissionType getSystemPermission(Object obj);
}
