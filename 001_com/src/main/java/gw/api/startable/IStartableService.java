package gw.api.startable;

import com.elnovio.pl.system.dependency.Startable;

/**
 * Starts and stops startable plugins for the entire application
 */
public interface IStartableService extends Startable {

  /**
   * Each name is looked up in the plugin config to find its plugin.
   */
  StartablePluginState getPluginState(String pluginName);

  void startPlugin(String pluginName);

  void stopPlugin(String pluginName);
}
