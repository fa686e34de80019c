/*
 * Turns a plugin configuration template into a Java-backed or Gosu-backed plugin definition,
 * passing on its parameters, enabled flag and implementation class name. Java plugins also get a
 * class-loading container chosen by the template's plugin directory. Each container is created
 * once per name, configured from the plugin config map, and cached, so later plugins with the same
 * directory reuse it. Container lookup and registration run under the factory's lock.
 */
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.plugin.schema.DelegateLoadNode;
import com.elnovio.pl.plugin.schema.ParamNode;
import com.elnovio.pl.plugin.schema.PluginContainerNode;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.external.ExternalClassConverter;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.server.config.manager.PluginTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Factory to create the plugin def from the configuration.
 */
class PluginDefFactoryImpl implements PluginDefFactory
{
  private ExternalClassConverter _beanConverter;
  private CallBoundary _callBoundary;
  /**
   * Cache of configured containers keyed by container name; it is written only from
   * registerContainer, which runs inside the synchronized getPluginContainer.
   */
  private Map _cointainerByName = new HashMap();
  private PluginConfigMap _pluginConfigMap;

  /**
   * Uses the process-wide converter and the PluginToolsImpl singleton as the call boundary;
   * PluginToolsImpl.init must have run first, or the boundary passed on is null.
   */
  public PluginDefFactoryImpl( PluginConfigMap pluginConfigMap )
  {
    this( PLDependencies.getExternalClassConverter(), PluginToolsImpl.getPluginToolsImpl(), pluginConfigMap );
  }

  PluginDefFactoryImpl( ExternalClassConverter beanConverter, CallBoundary callBoundary, PluginConfigMap pluginConfigMap )
  {
    _beanConverter = beanConverter;
    _callBoundary = callBoundary;
    _pluginConfigMap = pluginConfigMap;
  }

  /**
   * Parameters with the same name overwrite earlier ones, so the last one listed wins. The Java
   * branch is tested first, so a template reporting both kinds becomes a Java definition; a
   * template reporting neither fails with IllegalArgumentException.
   */
  public PluginDef newPluginDef( String name, Class<? extends InternalPlugin> pluginInterfaceClass, PluginTemplate pluginTemplate )
  {
    // Create a map of parameters - if params specified
    Map<String, String> paramMap = new HashMap<String, String>();
    for( ParamNode param : pluginTemplate.getParams() )
    {
      paramMap.put( param.getName(), param.getValue() );
    }

    // Disabled templates still yield a definition, only marked as not enabled.
    boolean isEnabled = !pluginTemplate.getDisabled();

    PluginDef pluginDef;
    if( pluginTemplate.isPluginJava() )
    {
      PluginContainer container = getPluginContainer( pluginTemplate.getPluginJava().getPluginDir() );

      pluginDef = new PluginDefJava( name, pluginInterfaceClass, paramMap, isEnabled,
                                    pluginTemplate.getPluginJava().getJavaClass(), container, _beanConverter, _callBoundary );
    }
    else if( pluginTemplate.isPluginGosu() )
    {
      pluginDef = new PluginDefGosu( name, pluginInterfaceClass, paramMap, isEnabled,
                                    pluginTemplate.getPluginGosu().getGosuClass(), _beanConverter, _callBoundary );
    }
    else
    {
      throw new IllegalArgumentException( "Unknown plugin type?" );
    }
    return pluginDef;
  }

  /**
   * A null name selects the shared container, cached under the key "shared"; any other name gets a
   * new PluginContainer on first request. Synchronized so that two threads asking for the same
   * directory cannot each build and register their own container.
   */
  private synchronized PluginContainer getPluginContainer( String containerName )
  {
    PluginContainer container = null;
    // null container name means to use shared container
    if( containerName == null )
    {
      container = ( PluginContainer )_cointainerByName.get( "shared" );
      if( container == null )
      {
        container = SharedPluginContainer.instance();
        registerContainer( container );
      }
    }
    else
    {
      // lookup by container name in plugin directory
      container = ( PluginContainer )_cointainerByName.get( containerName );
      if( container == null )
      {
        container = new PluginContainer( containerName );
        registerContainer( container );
      }
    }
    return container;
  }

  /**
   * Configure the container
   * @param container the container to configure and register
   */
  private void registerContainer( PluginContainer container )
  {
    // Containers with no entry in the config map keep the defaults: warnings on and no delegate
    // prefixes.
    PluginContainerNode containerConfig = _pluginConfigMap.getPluginContainer( container.getName() );
    boolean warn = true;
    ArrayList<String> delegates = new ArrayList<String>();
    if( containerConfig != null )
    {
      warn = containerConfig.isWarn();
      for( DelegateLoadNode delegateLoad: containerConfig.getDelegateLoads() )
      {
        // Each delegate-load entry may give a package, a class name or both; each non-empty value
        // becomes its own delegate prefix, and null or empty values are skipped.
        if(( delegateLoad.getPackage() != null ) && ( delegateLoad.getPackage().length() > 0 ) )
        {
          delegates.add( delegateLoad.getPackage() );
        }
        if( ( delegateLoad.getClassname() != null ) && ( delegateLoad.getClassname().length() > 0 ) )
        {
          delegates.add( delegateLoad.getClassname() );
        }
      }
    }
    container.setWarn( warn );
    for( String delegate: delegates )
    {
      container.addDelegatePrefix( delegate );
    }

    // The container is cached only after it is configured, so a container taken from the cache
    // already has its settings.
    _cointainerByName.put( container.getName(), container );
  }
}
