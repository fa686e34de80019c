package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.external.ExternalClassConverter;
import com.elnovio.pl.system.gosu.GosuPluginContainer;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaClassInfo;
import gw.lang.reflect.java.JavaTypes;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Plugin implemented by a Gosu class and reached through a generated proxy.
 */
public class PluginDefGosu extends PluginDefBase {

  /**
   * May lack the "Plugins." package prefix; getType tries both forms.
   */
  private String _gosuClass;

  public PluginDefGosu(String name, IJavaClassInfo pluginInterface, Map<String, String> params, boolean enabled, String server,
      String gosuClass, ExternalClassConverter beanConverter) {
    super(name, pluginInterface, params, enabled, server, beanConverter);
    _gosuClass = gosuClass;
  }

  public PluginDefGosu(String name, IJavaClassInfo pluginInterface, Map<String, String> params, boolean enabled, String server,
                       String gosuClass, ExternalClassConverter beanConverter, String additionalInterfaces) {
    super(name, pluginInterface, params, enabled, server, beanConverter, additionalInterfaces);
    _gosuClass = gosuClass;
  }

  /**
   * Returns a new PluginDef with Properties specified. The name of the plugin interface will be used for the plugin's name.
   * @param pluginInterface The InternalPlugin interface
   * @param gosuClassName The name of the Gosu class that implements pluginInterface
   * @param params The params used by the new plugin
   */
  public static PluginDefGosu newGosuPluginDef(Class<? extends InternalPlugin> pluginInterface,
                                               String gosuClassName, Map<String, String> params) {
    // The plugin name becomes the interface's relative name, and no additional interfaces are
    // used.
    return newGosuPluginDef(JavaTypes.getSystemType(pluginInterface).getBackingClassInfo(), gosuClassName, params);
  }

  /**
   * Returns a new PluginDef with the specified properties
   * @param pluginInterface The InternalPlugin interface
   * @param gosuClassName The name of the Gosu class that implements pluginInterface
   * @param pluginName The name of the PluginCallHandlerRef (see InternalPlugin.getInternalPluginName)
   * @param params The params used by the new plugin
   */
  public static PluginDefGosu newGosuPluginDef(Class<? extends InternalPlugin> pluginInterface,
                                               String gosuClassName, String pluginName, Map<String, String> params) {
    return newGosuPluginDef(JavaTypes.getSystemType(pluginInterface).getBackingClassInfo(), gosuClassName, pluginName, params);
  }

  /**
   * Returns a new PluginDef in the same way as newGosuPluginDef(pluginInterface, gosuClassName, params, additionalInterfaces)
   * but allows specifying a plugin interface using Java reflection.
   * {@link #newGosuPluginDef(IJavaClassInfo,String,Map,String[])}
   * @param pluginInterface
   * @param gosuClassName
   * @param params
   * @param additionalInterfaces
   */
  public static PluginDefGosu newGosuPluginDef(Class<? extends InternalPlugin> pluginInterface,
                                               String gosuClassName, Map<String, String> params,
                                               String... additionalInterfaces) {
    return newGosuPluginDef(JavaTypes.getSystemType(pluginInterface).getBackingClassInfo(), gosuClassName, params, additionalInterfaces);
  }

  /**
   * Returns a new PluginDef in the same way as newGosuPluginDef(pluginInterface, gosuClassName, params, additionalInterfaces)
   * but uses the name of the interface as the name of the plugin in the PluginCallHandlerRef.
   * {@link #newGosuPluginDef(IJavaClassInfo,String,Map,String[])}
   * @param pluginInterface
   * @param gosuClassName
   * @param params
   * @param additionalInterfaces
   */
  public static PluginDefGosu newGosuPluginDef(IJavaClassInfo pluginInterface,
                                               String gosuClassName, Map<String, String> params,
                                               String... additionalInterfaces) {
    String name = pluginInterface.getRelativeName();
    return newGosuPluginDef(pluginInterface, gosuClassName, name, params, additionalInterfaces);
  }

  /**
   * Returns a new PluginDef with the specified properties
   * @param pluginInterface The IJavaClassInfo referencing the InternalPlugin interface
   * @param gosuClassName The name of the Gosu class that implements pluginInterface
   * @param pluginName The name of the PluginCallHandlerRef (see InternalPlugin.getInternalPluginName)
   * @param params The params used by the new plugin
   * @param additionalInterfaces
   */
  public static PluginDefGosu newGosuPluginDef(IJavaClassInfo pluginInterface, String gosuClassName,
                                               String pluginName, Map<String, String> params,
                                               String... additionalInterfaces) {
    ExternalClassConverter beanConverter = PLDependencies.getExternalClassConverter();
    // Always enabled, with no server. The names are joined with commas, e.g. {"a.B","c.D"} gives
    // "a.B,c.D". An empty array gives "", which means no additional interfaces.
    return new PluginDefGosu(
        pluginName,
        pluginInterface,
        params,
        true,
        null,
        gosuClassName,
        beanConverter,
        Arrays.stream(additionalInterfaces).collect(Collectors.joining(",")));
  }

  InternalPlugin createInternalPlugin() {
    // The params map itself is modified, so it must be mutable. Any configured "root.dir" or
    // "temp.dir" is overwritten with the Gosu container's directories.
    Map<String, String> map = getParams();
    GosuPluginContainer container = GosuPluginContainer.instance();
    map.put("root.dir", container.getRootDir());
    map.put("temp.dir", container.getTempDir());
    final IType pluginType = getType();
    return GosuPluginProxy.newProxy(getInternalInterface().getBackingClass(),
        pluginType, map, PluginToolsImpl.getCallBoundary(pluginType), obj -> getAdditionalInterfaces(obj));
  }

  @Override
  public IType getType() {
    // Tries the exact name, then "Plugins." + name, e.g. "foo.Bar" and then "Plugins.foo.Bar". It
    // fails if neither exists, and the lookup repeats on every call.
    IType type = TypeSystem.getByFullNameIfValid(_gosuClass);
    if (type == null) { // fall back on a 'Plugins.' package prefix
      type = TypeSystem.getByFullNameIfValid("Plugins." + _gosuClass);
      if (type == null) {
        throw new IllegalStateException("Could not find plugin implementation type " + _gosuClass);
      }
    }
    return type;
  }
}
