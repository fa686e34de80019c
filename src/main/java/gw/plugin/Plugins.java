/*
 * Static, script-visible entry points that look up plugins and check whether they are enabled.
 * Each call asks PLDependencies for the plugin configuration afresh, so nothing is cached here.
 * Lookups by interface class return the typed plugin, and lookups by configured name return it as
 * InternalPlugin.
 */
package gw.plugin;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

@PublishInGosu
public class Plugins {

  /**
   * Private, so the class is used only through its static methods.
   */
  private Plugins() {
  }

  @Scriptable
  public static <T extends InternalPlugin> T get(Class<T> pluginInterface) {
    return PLDependencies.getPluginConfig().getPlugin(pluginInterface);
  }

  @Scriptable
  public static InternalPlugin get(String pluginName) {
    return PLDependencies.getPluginConfig().getPlugin(pluginName);
  }

  /**
   * Check if plugin implementation is enabled
   */
  @Scriptable
  public static boolean isEnabled(Class<? extends InternalPlugin> pluginInterface) {
    return PLDependencies.getPluginConfig().isPluginEnabled(pluginInterface);
  }

  /**
   * Check if plugin implementation is enabled
   */
  @Scriptable
  public static boolean isEnabled(String pluginName) {
    return PLDependencies.getPluginConfig().isPluginEnabled(pluginName);
  }

}
