/*
 * Exposes a display name for the running rule; ExecutionSession returns anonymous implementations
 * of it.
 */
package gw.rules;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

@PublishInGosu
public interface IRunningRuleInfo {

  @Scriptable
  String getDisplayName();

}
