/*
 * Describes a plugin implemented by a Gosu class, named by its class name string. The static
 * factories build enabled definitions wired to the PluginToolsImpl singleton. createInternalPlugin
 * adds the Gosu container's root and temp directories to the parameters, resolves the Gosu type
 * and wraps it in a proxy for the internal interface.
 */
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.external.ExternalClassConverter;
import com.elnovio.pl.system.gosu.GosuPluginContainer;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.Map;

import org.apache.commons.lang.ClassUtils;

/**
 * Class to hold Gosu plugin definition information.
 */
public class PluginDefGosu extends PluginDefBase
{
  private String _gosuClass;

  public PluginDefGosu( String name, Class<? extends InternalPlugin> pluginInterfaceClass, Map<String,String> params, boolean enabled,
                        String gosuClass, ExternalClassConverter beanConverter, CallBoundary callBoundary )
  {
    super( name, pluginInterfaceClass, params, enabled, beanConverter, callBoundary );
    _gosuClass = gosuClass;
  }

  /**
   * The plugin name defaults to the interface's short class name; for example, an interface
   * a.b.IFoo gives the name IFoo.
   */
  public static PluginDefGosu newGosuPluginDef( Class<? extends InternalPlugin> internalInterface, String gosuClassName, Map<String, String> params )
  {
    String name = ClassUtils.getShortClassName( internalInterface );
    return newGosuPluginDef( internalInterface, gosuClassName, name, params );
  }

  public static PluginDefGosu newGosuPluginDef( Class<? extends InternalPlugin> internalInterface, String gosuClassName, String name, Map<String, String> params )
  {
    CallBoundary callBoundary = PluginToolsImpl.getPluginToolsImpl();
    ExternalClassConverter beanConverter = PLDependencies.getExternalClassConverter();
    PluginDefGosu pluginDefGosu = new PluginDefGosu( name, internalInterface, params, true, gosuClassName, beanConverter, callBoundary );

    return pluginDefGosu;
  }

  /**
   * Writes root.dir and temp.dir into the map returned by getParams before the proxy is built,
   * replacing any configured values with those names.
   */
  void createInternalPlugin()
  {
    Map<String,String> map = getParams();
    GosuPluginContainer container = GosuPluginContainer.instance();
    map.put( "root.dir", container.getRootDir() );
    map.put( "temp.dir", container.getTempDir() );
    InternalPlugin internalPlugin = GosuPluginProxy.newProxy( getInternalInterface(), getType(), map, PluginToolsImpl.getPluginToolsImpl() );
    setInternalPlugin( internalPlugin );
  }

  public IType getType()
  {
    IType type = TypeSystem.getByFullNameIfValid( _gosuClass );
    if( type == null )
    {
      // A name that does not resolve as given is retried under the Plugins package, so "Foo" can
      // also be found as "Plugins.Foo"; if neither resolves, IllegalStateException is thrown.
      type = TypeSystem.getByFullNameIfValid( "Plugins." + _gosuClass );
      if( type == null )
      {
        throw new IllegalStateException( "Could not find plugin implementation type " + _gosuClass );
      }
    }
    return type;
  }
}
