package com.elnovio.pl.json.util;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.integration.plugins.PluginDef;

import gw.plugin.integration.IIntegrationConfigSourcePlugin;
import gw.util.concurrent.LocklessLazyVar;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

/**
 * Holds the configured config source plugins for the JSON utilities. The list is built once and
 * shared until clearCache is called.
 */
public class IntegrationConfigSourcePluginCache {

  /**
   * Filled on the first get() from getPluginsImpl and reused after that. clearCache() makes the
   * next get() rebuild it.
   */
  private static final LocklessLazyVar<List<? extends IIntegrationConfigSourcePlugin>> _pluginCache = new LocklessLazyVar<List<? extends IIntegrationConfigSourcePlugin>>() {
    @Override
    protected List<? extends IIntegrationConfigSourcePlugin> init() {
      return getPluginsImpl();
    }
  };


  @SuppressWarnings("unchecked")
  public static List<? extends IIntegrationConfigSourcePlugin> getPlugins() {
    return _pluginCache.get();
  }

  /**
   * Iterates through the config source plugins, returning the first non-null value returned by the given function, or
   * null if all functions return null.
   *
   * @param fullyQualifiedName
   *     the name of the document requested
   * @param function
   *     the function to apply on each plugin
   * @return the first non-null config String, or null
   */
  public static String firstNonNullSource(String fullyQualifiedName, BiFunction<IIntegrationConfigSourcePlugin, String, String> function) {
    // Plugins are tried in configuration order, so a non-null answer from an earlier plugin hides
    // the answers of later ones.
    for (IIntegrationConfigSourcePlugin plugin : getPlugins()) {
      String result = function.apply(plugin, fullyQualifiedName);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  /**
   * Determines whether any integration config source plugins have a swagger source for the given FQN.
   *
   * @param fullyQualifiedName
   *     the FQN which is being checked
   * @return true if at least one config source plugin has a swagger source for the FQN, false otherwise
   */
  public static boolean hasSwaggerSchemaSource(String fullyQualifiedName) {
    return getPlugins().stream().anyMatch(p -> p.hasSwaggerSchemaSource(fullyQualifiedName));
  }


  public static void clearCache() {
    _pluginCache.clear();
  }

  /**
   * Returns an empty list when no plugin config is available, and skips definitions whose internal
   * plugin is null.
   */
  private static List<IIntegrationConfigSourcePlugin> getPluginsImpl() {
    List<IIntegrationConfigSourcePlugin> plugins = new ArrayList<>();
    PluginConfig pluginConfig = PLDependencies.getPluginConfig();
    if (pluginConfig != null) {
      List<PluginDef> factoryPlugins = pluginConfig.getPlugins(IIntegrationConfigSourcePlugin.class);

      for (PluginDef pluginDef : factoryPlugins) {
        IIntegrationConfigSourcePlugin configSourcePlugin = (IIntegrationConfigSourcePlugin) pluginDef.getInternalPlugin();
        if (configSourcePlugin != null) {
          plugins.add(configSourcePlugin);
        }
      }
    }
    // An immutable copy, so callers sharing the cached list cannot change it.
    return ImmutableList.copyOf(plugins);
  }
}
