package com.elnovio.pl.plugin;

import java.io.Serializable;

/**
 * Cluster message asking every server to start or stop the named startable plugin.
 */
public class StartablePluginMessage implements Serializable
{
  public enum Action
  {
    Start,
    Stop
  }

  private final String _pluginName;
  private final Action _action;

  public StartablePluginMessage(String pluginName, Action action)
  {
    _pluginName = pluginName;
    _action = action;
  }

  public String getPluginName()
  {
    return _pluginName;
  }

  public Action getAction()
  {
    return _action;
  }
}
