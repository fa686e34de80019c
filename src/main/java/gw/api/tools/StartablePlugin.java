/*
 * Looks up the startable service's info for one plugin once, at construction, using the plugin
 * definition's name, and answers name, host and state through that info object.
 */
package gw.api.tools;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginDef;

import gw.api.startable.PluginInfo;
import gw.api.startable.StartablePluginState;

public class StartablePlugin
{
  private final PluginInfo _pluginInfo;

  public StartablePlugin( PluginDef pluginDef )
  {
    _pluginInfo = PLDependencies.getStartableService().getPluginInfo( pluginDef.getName() );
  }

  public String getName()
  {
    return _pluginInfo.getName();
  }

  public String getHost()
  {
    return _pluginInfo.getHost();
  }

  public StartablePluginState getState()
  {
    return _pluginInfo.getState();
  }
}
