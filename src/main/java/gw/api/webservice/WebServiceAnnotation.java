/*
 * Reports the run level and the array of system permission types that apply to a web service.
 */
package gw.api.webservice;

import com.elnovio.pl.system.security.tl.SystemPermissionType;

public interface WebServiceAnnotation {  
  public WSRunlevel getRunLevel();
  public SystemPermissionType[] getRequiredPermissions();
}
