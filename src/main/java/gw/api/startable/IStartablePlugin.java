package gw.api.startable;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.integration.plugins.internal.MultiplePlugin;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * A startable plugin. The plugin can be started and stopped via the method calls.
 */
@PublishInGosu
@MultiplePlugin
public interface IStartablePlugin extends InternalPlugin {
  /**
   * Start up the plugin.
   * @param callbackHandler   the callback handler used by the plugin to run its work
   * @param isAppBoot         whether this start happens at application boot
   */
  @Scriptable(ScriptabilityModifier.ALL)
  void start(StartablePluginCallbackHandler callbackHandler, boolean isAppBoot) throws Exception;

  /**
   * Stop the plugin.
   * @param isAppShutdown     whether this is application shutdown or plugin stop
   */
  @Scriptable(ScriptabilityModifier.ALL)
  void stop(boolean isAppShutdown);

  /**
   * Get current state of this plugin.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  StartablePluginState getState();
}
