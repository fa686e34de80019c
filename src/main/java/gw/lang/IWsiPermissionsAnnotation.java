package gw.lang;

import typekey.SystemPermissionType;

/**
 * Annotation supplying the system permissions required for access.
 */
public interface IWsiPermissionsAnnotation extends IAnnotation {
  
  /**
   * Lists the permissions a caller must hold for access.
   */
  SystemPermissionType[] getRequiredPermissions();

}
