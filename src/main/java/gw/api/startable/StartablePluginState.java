/*
 * The two states a startable plugin reports, both exposed to Gosu.
 */
package gw.api.startable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

@PublishInGosu
public enum StartablePluginState {
  @Scriptable Stopped,
  @Scriptable Started
}
