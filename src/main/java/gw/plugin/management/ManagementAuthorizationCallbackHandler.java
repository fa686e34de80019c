package gw.plugin.management;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Interface to be implemented by an authorization system which handles management permission requests.
 */
@PublishInGosu
public interface ManagementAuthorizationCallbackHandler {
  /**
   * Whether the specified user has the described management permission.
   *
   * @param userId a user id
   * @param managementPermission the code or description of the required permission
   * @return true if the user has the requested permission; false otherwise
   */

  @Scriptable(ScriptabilityModifier.ALL)
  boolean hasManagementPermission(String userId, String managementPermission);
}
