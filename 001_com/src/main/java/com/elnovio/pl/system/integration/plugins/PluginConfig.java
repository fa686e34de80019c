package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Lookup of plugins and their definitions, by registered name or by internal plugin interface.
 */
public interface PluginConfig extends Startable
{
  /**
   * Looks up by name; the Class overload looks up by interface.
   */
  InternalPlugin getPlugin(String pluginName);

  <T extends InternalPlugin> T getPlugin(Class<T> iface);

  /**
   * Returns the definitions registered for the given interface.
   */
  List<PluginDef> getPlugins(Class<? extends InternalPlugin> pluginInterface);

  /**
   * Is there an implementation of the plugin that is enabled for the server.
   *
   * @param pluginName plugin interface name
   */
  boolean isPluginEnabled(String pluginName);

  /**
   * Is there an implementation of the plugin that is enabled for the server.
   *
   * @param pluginInterface the plugin interface
   */
  boolean isPluginEnabled(Class<? extends InternalPlugin> pluginInterface);

  /**
   * Adds a definition; removePluginDef takes it out again by name.
   */
  void addPluginDef(PluginDef pluginDef);

  /**
   * Removes the {@link PluginDef} of the given name from this config.
   *
   * @param name the plugin name
   */
  void removePluginDef(String name);

  /**
   * Looks up a definition by name; the overload below looks it up by interface.
   */
  public PluginDef getPluginDef(String s);

  public PluginDef getPluginDef(Class<? extends InternalPlugin> iPluginClass);

  /**
   * The collection of {@link PluginDef} nodes in this config.
   */
  public Collection getPluginDefs();

  /**
   * Register internal plugin interface.
   * @param name the registration name
   * @param iface the plugin interface
   */
  public void registerPluginInterface(String name, Class<? extends InternalPlugin> iface);

  /**
   * Get registered internal plugin interface.
   * @param name the registration name
   */
  public Class<? extends InternalPlugin> getPluginInterface(String name);
  
  /**
   * Get set of all registered plugin names.
   */
  public Set<String> getAllRegisteredPluginNames();
  
  /**
   * Get plugin interface by registry name.
   * @param name the registration name
   * @return the plugin interface
   */
  public Class<? extends InternalPlugin> getPluginInterfaceByRegisteredName(String name);

  /**
   * Like getPluginName, this returns the name for the registration of the interface
   * @param iPluginInterface the plugin interface
   * @return the registration name
   */
  public String getInterfaceName(Class<? extends InternalPlugin> iPluginInterface);
}
