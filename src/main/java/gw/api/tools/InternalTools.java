/*
 * Decides whether internal debug tools are offered, from the server mode, a configuration
 * parameter and the current user's permission.
 */
package gw.api.tools;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.testharness.mock.GosuUtil;

import entity.User;

import gw.api.system.PLConfigParameters;

import typekey.SystemPermissionType;

public class InternalTools
{
  public static boolean isPcfReloadSupported()
  {
    return GosuUtil.SUPPORT_DISCRETE_PACKAGES;
  }

  public static boolean isEnabled()
  {
    User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    boolean isDev = PLDependencies.getServerMode().isDev() || PLDependencies.getServerMode().isTest();
    boolean isInternalDebugToolsEnabled = PLConfigParameters.EnableInternalDebugTools.getValue();
    // Without a current user the permission check is skipped and counts as false.
    boolean hasPermissions = currentUser != null && InternalMethods.asUserInternal(currentUser).hasCustomPermission(null, SystemPermissionType.TC_INTERNALTOOLS.get());

    // && binds tighter than ||, so the permission alone is enough; otherwise dev or test mode and
    // the config flag are both required.
    return hasPermissions || isDev && isInternalDebugToolsEnabled;
  }

  public static boolean isTabVisible()
  {
    return PLDependencies.getServerMode().isDev() || PLDependencies.getServerMode().isTest();
  }
}
