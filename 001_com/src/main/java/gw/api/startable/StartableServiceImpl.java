/*
 * Starts every enabled startable plugin at boot and stops them at shutdown, and starts, stops or
 * reports a single plugin looked up by name in the plugin config. The boot and single-plugin paths
 * handle failures differently.
 */
package gw.api.startable;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginDef;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.startableplugin.StartablePluginCallbackHandlerImpl;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.util.List;

class StartableServiceImpl implements IStartableService {

  @Override
  public void start()
      throws Exception {
    startStartablePlugins();
  }

  /**
   * Start the enabled {@link IStartablePlugin}s
   */
  private void startStartablePlugins()
      throws Exception {
    // The frame is popped in finally even when a plugin's start throws; that exception ends the
    // loop, so later plugins are not started.
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.STARTABLE_PLUGINS_START);
    try {
      List<PluginDef> pluginDefs = getStartablePlugins();
      for (PluginDef pluginDef : pluginDefs) {
        if (pluginDef.isEnabled()) {
          IStartablePlugin plugin = (IStartablePlugin) pluginDef.getInternalPlugin();
          // Each enabled plugin gets its own callback handler built from its PluginDef; true marks
          // a boot start.
          plugin.start(new StartablePluginCallbackHandlerImpl(pluginDef),true);
        }
      }
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  public void stop()
      throws Exception {
    stopStartablePlugins();
  }

  /**
   * Loads all startable plugins and stops any enabled ones that are started
   */
  private void stopStartablePlugins() {

    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.STARTABLE_PLUGINS_STOP);
    try {
      List<PluginDef> pluginDefs = getStartablePlugins();
      for (PluginDef pluginDef : pluginDefs) {
        try {
          //A failure in one plugin is logged and the remaining plugins are still stopped
          if (pluginDef.isEnabled()) {
            IStartablePlugin plugin = (IStartablePlugin) pluginDef.getInternalPlugin();
            // Only plugins reporting Started are stopped, so one already stopped by name is not
            // stopped again; true marks application shutdown.
            if (plugin.getState() == StartablePluginState.Started) {
              plugin.stop(true);
            }
          }
        } catch (Throwable t) {
          PLLoggerCategory.SERVER_RUNLEVEL.error(PLDisplayKeys.Java_Plugin_StopError.localize(pluginDef.getName(), t.getMessage()), t);
        }
      }
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  @Override
  public StartablePluginState getPluginState(String pluginName) {
    return getIStartablePlugin(pluginName).getState();
  }

  @Override
  public void startPlugin(String pluginName) {
    PluginDef def = getPluginDef(pluginName);
    IStartablePlugin plugin = getIStartablePlugin(pluginName);
    try {
      // Unlike boot, a failure here is logged and swallowed, so the caller sees no exception;
      // false marks a start outside boot.
      plugin.start(new StartablePluginCallbackHandlerImpl(def), false);
    } catch (Throwable t) {
      PLLoggerCategory.SERVER_RUNLEVEL.error(PLDisplayKeys.Java_Plugin_StartError.localize(def.getName(), t.getMessage()), t);
    }
  }

  @Override
  public void stopPlugin(String pluginName) {
    // No enabled or state check is made here, and any exception from stop reaches the caller.
    getIStartablePlugin(pluginName).stop(false);
  }

  private static IStartablePlugin getIStartablePlugin(String pluginName) {
    // The cast throws ClassCastException if the named plugin does not implement IStartablePlugin.
    IStartablePlugin plugin = (IStartablePlugin) getPluginDef(pluginName).getInternalPlugin();
    return plugin;
  }

  private static PluginDef getPluginDef(String pluginName) {
    return PLDependencies.getPluginConfig().getPluginDef(pluginName);
  }

  private List<PluginDef> getStartablePlugins() {
    return PLDependencies.getPluginConfig().getPlugins(IStartablePlugin.class);
  }

}
