/*
 * Declares a startable registry of plugins that callers can query by registered name or by plugin
 * interface, for plugin instances, their definitions and interface class info, whether each is
 * enabled or started, and plugin templates, plus a default server and a poll interval; definitions
 * can also be added or removed at runtime.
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

/**
 * Extends Startable, so every implementation must also meet that contract.
 */
public abstract interface PluginConfig extends Startable
{
  public abstract InternalPlugin getPlugin(String name);

  /**
   * The generic bound hands back the plugin already typed as the requested interface, so callers
   * need no cast.
   */
  public abstract <T extends InternalPlugin> T getPlugin(Class<T> pluginInterface);

  public abstract List<PluginDef> getPlugins(Class<? extends InternalPlugin> pluginInterface);

  public abstract List<PluginDef> getStartablePlugins();

  public abstract List<PluginDef> getStartablePluginsForCluster();

  public abstract boolean isStartablePlugin(String name);

  public abstract boolean isPluginEnabled(String name);

  public abstract boolean isPluginEnabled(Class<? extends InternalPlugin> pluginInterface);

  public abstract boolean isStartablePluginStarted(Class<? extends IStartablePlugin> pluginClass);

  public abstract void addPluginDef(PluginDef pluginDef);

  /**
   * Returns the removed definition, letting callers inspect it or add it back later.
   */
  public abstract PluginDef removePluginDef(String name);

  public abstract PluginDef getPluginDef(String name);

  public abstract PluginDef getPluginDef(Class<? extends InternalPlugin> pluginInterface);

  public abstract Collection<PluginDef> getPluginDefs();

  public abstract IJavaClassInfo getPluginInterface(String name);

  public abstract Set<String> getAllRegisteredPluginNames();

  public abstract IJavaClassInfo getPluginInterfaceByRegisteredName(String registeredName);

  public abstract String getInterfaceName(IJavaClassInfo classInfo);

  public abstract Collection<PluginTemplate> getPluginTemplates();

  public abstract String getDefaultServer();

  public abstract int getPollInterval();
}
