/*
 * Gives Gosu scripts one shared registry object whose instance methods forward plugin lookups, by
 * interface or by name, to the static Plugins helpers. It also offers a hidden static route to a
 * configured external plugin by name. getExternalPlugin reads the plugin definition from the
 * platform plugin configuration and unwraps two proxy layers around it, and an unknown name yields
 * null.
 */
package gw.plugin;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.GenericPluginInvocationHandler;
import com.elnovio.pl.system.integration.plugins.PluginDef;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * @exclude
 */
@PublishInGosu
public class PluginRegistry {
  /**
   * Created when the class loads; getPluginRegistry always returns this same instance.
   */
  private static final PluginRegistry _pluginRegistry = new PluginRegistry();

  @Scriptable
  public static PluginRegistry getPluginRegistry() {
    return _pluginRegistry;
  }

  @Scriptable
  public <T extends InternalPlugin> T getPlugin(Class<T> pluginInterface) {
    return Plugins.get(pluginInterface);
  }

  @Scriptable
  public InternalPlugin getPluginByName(String pluginName) {
    return Plugins.get(pluginName);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static Object getExternalPlugin(String  pluginName) {
    PluginDef pluginDef = PLDependencies.getPluginConfig().getPluginDef(pluginName);
    // The internal plugin is a call-trace proxy around the proxy that converts calls for the
    // configured (external) plugin; unwrapping both layers gives that plugin.
    return pluginDef==null ? null : GenericPluginInvocationHandler.UTIL.getUnderlyingInstance(
        GenericPluginInvocationHandler.UTIL.getUnderlyingInstance(pluginDef.getInternalPlugin()));
  }
}
