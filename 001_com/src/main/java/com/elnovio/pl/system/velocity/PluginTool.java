package com.elnovio.pl.system.velocity;

import com.elnovio.logging.Logger;
import com.elnovio.logging.LoggerFactory;
import com.elnovio.pl.system.integration.plugins.PluginContainer;
import com.elnovio.pl.system.integration.plugins.PluginException;

/**
 * A wrapper for plugins for use in velocity
 */
public class PluginTool
{
  /**
   * Static, so one container is shared by every PluginTool and thus every context any engine
   * builds.
   */
  private static PluginContainer VELOCITY_PLUGIN_CONTAINER = new PluginContainer("velocity");

  private VelocityPluginContext _pluginContext;

  PluginTool(VelocityPluginContext pluginContext)
  {
    _pluginContext = pluginContext;
  }

  /**
   * Define a new plugin within the Velocity engine.
   *
   * @param className The fully qualified name of the plugin class (i.e. package plus classname).
   *
   * @return An instance of the named plugin class.
   */
  public Object define(String className)
  {
    Object plugin = null;
    try
    {
      // On PluginException the error is logged and plugin stays null, so define returns null
      // rather than throwing.
      plugin = VELOCITY_PLUGIN_CONTAINER.newInstance(className);
    }
    catch (PluginException e)
    {
      getLogger().error("Unable to instantiate template plugin class: " + className, e);
    }

    // instanceof is false for null, so a failed load skips the context injection.
    if (plugin instanceof IVelocityPlugin)
    {
      ((IVelocityPlugin) plugin).setVelocityPluginContext(_pluginContext);
    }

    return plugin;
  }

  private static final Logger getLogger()
  {
    Logger logger = LoggerFactory.getInstance().getLogger(PluginTool.class);
    return logger;
  }
}
