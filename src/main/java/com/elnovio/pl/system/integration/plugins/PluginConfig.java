/*
 * Contract for looking up and maintaining plugin definitions and their instances, keyed either by
 * registered name or by internal interface class. It also covers the startable subsets and
 * registry-wide settings such as the default server and the poll interval.
 */
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.server.config.manager.PluginTemplate;

import gw.api.startable.IStartablePlugin;
import gw.lang.reflect.java.IJavaClassInfo;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface PluginConfig extends Startable
{
  public InternalPlugin getPlugin(String name);

  /**
   * This is the typed overload of the name lookup. Passing the internal interface class lets the
   * result come back as T without a cast.
   */
  public <T extends InternalPlugin> T getPlugin(Class<T> internalInterface);

  public List<PluginDef> getPlugins(Class<? extends InternalPlugin> internalInterface);

  /**
   * There are two startable lists, and the second is the cluster-level variant, alongside
   * getPluginDefForCluster below.
   */
  public List<PluginDef> getStartablePlugins();

  public List<PluginDef> getStartablePluginsForCluster();

  public boolean isStartablePlugin(String name);

  public boolean isPluginEnabled(String name);

  /**
   * Returns whether a plugin is enabled or not.
   */
  public boolean isPluginEnabled(Class<? extends InternalPlugin> internalInterface);

  /**
   * Returns whether a plugin has been started on the local ME or not.
   */
  public boolean isStartablePluginStarted(Class<? extends IStartablePlugin> internalInterface);

  /**
   * removePluginDef returns a PluginDef for the given name rather than a flag, so callers can
   * inspect what it hands back.
   */
  public void addPluginDef(PluginDef pluginDef);

  public PluginDef removePluginDef(String name);

  public PluginDef getPluginDef(String name);

  public PluginDef getPluginDef(Class<? extends InternalPlugin> internalInterface);

  public PluginDef getPluginDefForCluster(String internalInterface);

  public Collection<PluginDef> getPluginDefs();

  public IJavaClassInfo getPluginInterface(String name);

  public Set<String> getAllRegisteredPluginNames();

  public IJavaClassInfo getPluginInterfaceByRegisteredName(String registeredName);

  public String getInterfaceName(IJavaClassInfo pluginInterface);

  public Collection<PluginTemplate> getPluginTemplates();

  public String getDefaultServer();

  public int getPollInterval();
}
