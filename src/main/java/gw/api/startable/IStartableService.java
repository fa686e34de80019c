package gw.api.startable;

import gw.api.system.server.Runlevel;

/**
 * Controls startable plugins by name, one at a time or all plugins of a runlevel together. The
 * overloads with a timeout bound the wait to that many milliseconds.
 */
public interface IStartableService {

  /**
   * Starts all plugins for the given runlevel.
   */
  public void startPluginsAtRunlevel( Runlevel runlevel );

  /**
   * Stops all plugins for the given runlevel.
   */
  public void stopPluginsAtRunlevel( Runlevel runlevel );

  /**
   * @param pluginName The name of the startable plugin.
   * @return The current plugin state.
   */
  public StartablePluginState getPluginState( String pluginName );

  /**
   * Start plugin.
   */
  public void startPlugin( String pluginName );

  /**
   * Start plugin, waiting at most timeout milliseconds.
   */
  public void startPlugin( String pluginName, long timeout );

  /**
   * Stop plugin.
   */
  public void stopPlugin( String pluginName );

  /**
   * Stop plugin, waiting at most timeout milliseconds.
   */
  public void stopPlugin( String pluginName, long timeout );

  /**
   * Returns true if the specified pluginName represents a Startable Plugin.
   */
  public boolean isStartablePlugin( String pluginName );

  /**
   * Get a plugin info object based on the name passed in.
   */
  public PluginInfo getPluginInfo( String pluginName );

}
