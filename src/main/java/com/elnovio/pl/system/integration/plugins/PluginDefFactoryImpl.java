/*
 * Turns a PluginTemplate into a Java, Gosu or OSGi plugin definition and rejects any other kind.
 * Template params are copied into a new map, and the enabled flag is the negation of the
 * template's disabled flag. Java plugins also get a PluginContainer for their plugin directory,
 * and containers are cached by name. Plugins that name the same directory therefore share one
 * class loader.
 */
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.plugin.schema.ParamNode;
import com.elnovio.pl.plugin.schema.PluginOsgiNode;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.external.ExternalClassConverter;
import com.elnovio.pl.system.server.config.manager.PluginTemplate;

import gw.lang.reflect.java.IJavaClassInfo;

import java.util.HashMap;
import java.util.Map;

class PluginDefFactoryImpl implements PluginDefFactory {

  private ExternalClassConverter _beanConverter;
  /**
   * Keyed by each container's getName() and guarded by the synchronized getPluginContainer.
   */
  private Map<String, PluginContainer> _containerByName;

  public PluginDefFactoryImpl() {
    this(PLDependencies.getExternalClassConverter());
  }

  PluginDefFactoryImpl(ExternalClassConverter beanConverter) {
    _containerByName = new HashMap<String, PluginContainer>();
    _beanConverter = beanConverter;
  }

  public PluginDef newPluginDef(String name, IJavaClassInfo pluginInterface, PluginTemplate pluginTemplate) {
    Map<String, String> paramMap = new HashMap<String, String>();

    for (ParamNode param : pluginTemplate.getParams()) {
      // A later param with the same name replaces an earlier one.
      paramMap.put(param.getName(), param.getValue());
    }

    boolean isEnabled = !pluginTemplate.getDisabled();
    String server = pluginTemplate.getServer();

    PluginDef pluginDef;
    if (pluginTemplate.isPluginJava()) {
      // A null plugin directory selects the shared container; otherwise the directory name becomes
      // the container name.
      PluginContainer container = getPluginContainer(pluginTemplate.getPluginJava().getPluginDir());
      pluginDef = new PluginDefJava(name, pluginInterface, paramMap, isEnabled, server,
          pluginTemplate.getPluginJava().getJavaClass(), container, _beanConverter, pluginTemplate.getPluginJava().getAdditionalInterfaces());
    } else if (pluginTemplate.isPluginGosu()) {
      pluginDef = new PluginDefGosu(name, pluginInterface, paramMap, isEnabled, server,
          pluginTemplate.getPluginGosu().getGosuClass(), _beanConverter, pluginTemplate.getPluginGosu().getAdditionalInterfaces());
    } else if (pluginTemplate.isPluginOsgi()) {
       PluginOsgiNode pluginOsgiNode = pluginTemplate.getPluginOsgi();
       pluginDef = new PluginDefOsgi(name, pluginInterface, pluginOsgiNode.getServicePid(), paramMap, isEnabled, server, pluginOsgiNode.getAdditionalInterfaces());
    } else {
      throw new IllegalArgumentException("Unknown plugin type?");
    }

    return pluginDef;
  }

  private synchronized PluginContainer getPluginContainer(String containerName) {
    PluginContainer container;
    if (containerName == null) {
      container = _containerByName.get("shared");
      if (container == null) {
        container = SharedPluginContainer.instance();
        // Registered under the shared container's own getName().
        registerContainer(container);
      }
    }
    else {
      container = _containerByName.get(containerName);
      if (container == null) {
        container = new PluginContainer(containerName);
        registerContainer(container);
      }
    }
    return container;
  }

  private void registerContainer(PluginContainer container) {
    _containerByName.put(container.getName(), container);
  }
}
