package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.server.config.manager.PluginTemplate;

import gw.lang.reflect.java.IJavaClassInfo;

/**
 * Convenience factory interface to create a PluginDef.
 */
interface PluginDefFactory
{
  /**
   * Create a plugin definition from the configuration.
   *
   * @param name the plugin name
   * @param pluginInterface the interface to be loaded
   * @param pluginTemplate the plugin configuration
   * @return the new plugin definition
   */
  PluginDef newPluginDef( String name, IJavaClassInfo pluginInterface, PluginTemplate pluginTemplate );

}
