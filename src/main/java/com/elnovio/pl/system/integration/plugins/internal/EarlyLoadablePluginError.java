/*
 * An Error raised for an early-loadable plugin, optionally carrying the plugin that caused it;
 * getCausedPlugin returns null when the message-only constructor was used.
 */
package com.elnovio.pl.system.integration.plugins.internal;

public class EarlyLoadablePluginError extends Error
{
  private EarlyLoadablePlugin _causedPlugin;

  public EarlyLoadablePluginError(String message)
  {
    super(message);
  }

  public EarlyLoadablePluginError(String message, EarlyLoadablePlugin causedPlugin)
  {
    super(message);
    _causedPlugin = causedPlugin;
  }

  public EarlyLoadablePlugin getCausedPlugin()
  {
    return _causedPlugin;
  }
}
