/*
 * Decides whether internal debug tools may be used. They are enabled when the current user holds
 * the internal-tools custom permission, or when the server runs in dev mode with the debug-tools
 * configuration parameter on. Tab visibility depends on dev mode alone.
 */
package gw.api.tools;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.api.system.PLConfigParameters;

public class InternalTools
{
  public static boolean isEnabled()
  {
    UserBase currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    boolean isDev = PLDependencies.getServerMode().isDev();
    boolean isInternalDebugToolsEnabled = PLConfigParameters.EnableInternalDebugTools.getValue();

    // Without a current user there is no permission, so only the dev-mode route can enable the
    // tools.
    boolean hasPermissions = currentUser != null && currentUser.hasCustomPermission( null, SystemPermissionType.TC_INTERNALTOOLS.get());
    return  hasPermissions || ( isDev && isInternalDebugToolsEnabled );
  }

  public static boolean isTabVisible()
  {
    // The "Internal" tab is only shown in dev mode, independent of the permissions checked in isEnabled().
    boolean isDev = PLDependencies.getServerMode().isDev();
    return isDev;
  }

}
