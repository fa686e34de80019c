/*
 * Display-name-only view of a rule set, built anonymously by ExecutionSession.setRuleSetName.
 */
package gw.rules;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

@PublishInGosu
public interface IRunningRuleSetInfo {

  @Scriptable
  String getDisplayName();

}
