/*
 * Describes a plugin implemented by a Java class loaded through a PluginContainer.
 * createInternalPlugin instantiates the class in the container and initializes it. It then stores
 * the object directly as the internal plugin or, for an IPlugin, stores both a wrapped internal
 * plugin and the external plugin with its external interface. Initialization either hands the
 * parameters to an InitializablePlugin or calls a public init(rootDir, tempDir) by reflection
 * while the container is the thread's context class loader. getType loads the class through the
 * same container.
 */
package com.elnovio.pl.system.integration.plugins;

import gw.plugin.IPlugin;
import com.elnovio.pl.plugin.InitializablePlugin;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.external.ExternalClassConverter;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.util.ExceptionUtil;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to hold java plugin definition information read from the plugin definition.
 */
public class PluginDefJava extends PluginDefBase
{
  private String _javaClass;
  private PluginContainer _container;

  public PluginDefJava( String name, Class<? extends InternalPlugin> pluginInterfaceClass, Map<String,String> params, boolean enabled,
                        String javaClass, PluginContainer container, ExternalClassConverter beanConverter, CallBoundary callBoundary )
  {
    super( name, pluginInterfaceClass, params, enabled, beanConverter, callBoundary );
    _javaClass = javaClass;
    _container = container;
  }

  /**
   * Always enabled, and a null params map becomes an empty one; each call builds a fresh container
   * from classPath instead of reusing one from the factory's cache.
   */
  public static PluginDefJava newJavaPluginDef( String pluginName,
                                                Class<? extends InternalPlugin> pluginInterface,
                                                String className, Map<String,String> params, String classPath )
  {
    CallBoundary callBoundary = PluginToolsImpl.getPluginToolsImpl();
    ExternalClassConverter beanConverter = PLDependencies.getExternalClassConverter();
    PluginDefJava pluginDefJava = new PluginDefJava( pluginName, pluginInterface, (params == null) ? new HashMap<String,String>() : params, true, className, new PluginContainer( classPath ), beanConverter, callBoundary );
    return pluginDefJava;
  }

  /**
   * A null instance, an interface that is not an InternalPlugin, or an object that is neither
   * IPlugin nor InternalPlugin each end in IllegalArgumentException.
   */
  void createInternalPlugin()
  {
    Object plugin = newPluginInstance();

    if( plugin == null )
    {
      throw new IllegalArgumentException( "Plugin implementation " + _javaClass + " for " + getName() + " is null" );
    }
    if( InternalPlugin.class.isAssignableFrom( getInternalInterface() ) )
    {
      // IPlugin is tested first, so an object implementing both interfaces is treated as external
      // and wrapped.
      if( plugin instanceof IPlugin )
      {
        setInternalPlugin( wrapExternalAsInternal( plugin ) );
        setExternalPlugin( plugin, getBeanConverter().getPluginInterfaceConverter().getExternalInterface( getInternalInterface() ) );
      }
      else if( plugin instanceof InternalPlugin )
      {
        setInternalPlugin( ( InternalPlugin )plugin );
      }
      else
      {
        throw new IllegalArgumentException( "Plugin implementation " + _javaClass + " for " + getName() + " must be an external plugin (IPlugin) or internal plugin (InternalPlugin)" );
      }
    }
    else
    {
      throw new IllegalArgumentException( "Plugin interface " + getInternalInterface().toString( ) + " for " + getName() + " must be an external plugin (IPlugin) or internal plugin (InternalPlugin)" );
    }
  }

  private Object newPluginInstance()
  {
    Object plugin = _container.newInstance( _javaClass );

    // An InitializablePlugin gets root.dir and temp.dir added to the params map, overriding
    // configured values with those names; other objects go through the reflective init instead,
    // never both.
    if( plugin instanceof InitializablePlugin ) // inititalize the plugin parameters
    {
      InitializablePlugin initializable = (InitializablePlugin)plugin;
      Map<String,String> params = getParams();
      params.put( "root.dir", _container.getRootDir() );
      params.put( "temp.dir", _container.getTempDir() );
      initializable.setParameters( params );
    }
    else //assume it is a new style plugin
    {
      // IPlugin uses method defined by reflection - init( String rootDir, String tempDir );
      initPlugin( plugin );
    }
    return plugin;
  }

  /**
   * Call init on IPlugin object.
   */
  private void initPlugin( Object plugin )
  {
    // The caller's context class loader is saved here and restored in the finally block, so the
    // container is in effect only for the init call, also when init throws.
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    try
    {
      Thread.currentThread().setContextClassLoader( _container );
      // getMethod finds only a public init taking two Strings, declared or inherited; if there is
      // none, the NoSuchMethodException is caught below and initialization is skipped without
      // error.
      Method initMethod = getInitMethod( plugin );
      InvocationHandler invocationHander = getInvocationHander( plugin );

      // Arguments follow the init(rootDir, tempDir) order, both taken from the container.
      Object[] args = new Object[] { _container.getRootDir(), _container.getTempDir() };

      try
      {
        invocationHander.invoke( plugin, initMethod, args );
      }
      catch( Throwable t )
      {
        // A failure inside init arrives wrapped by reflection; the cause found by ExceptionUtil is
        // rethrown as is when it is unchecked, and otherwise wrapped in PluginException.
        Throwable t1 = ExceptionUtil.findExceptionCause( t );
        if( t1 instanceof RuntimeException )
        {
          throw (RuntimeException) t1;
        }
        else
        {
          throw new PluginException( "Error calling init", t1 );
        }
      }
    }
    catch( NoSuchMethodException e )
    {
      // no init method defined; nothing to call
    }
    finally
    {
      Thread.currentThread().setContextClassLoader( cl );
    }
  }

  /**
   * Get the init method to be called given the object supplied.
   * @param plugin the plugin interface object to be initialized
   * @return the initializable method
   * @throws NoSuchMethodException when initialization method not defined
   */
  private static Method getInitMethod( Object plugin )
          throws NoSuchMethodException
  {
    Class pluginClass = plugin.getClass();
    return pluginClass.getMethod( "init", new Class[] { String.class, String.class } );
  }

  /**
   * Get the invocation handler to be used.
   * @param plugin the plugin object to call
   * @return the invocation handler
   */
  private static InvocationHandler getInvocationHander( Object plugin )
  {
    // For a dynamic proxy, init goes straight to the proxy's own handler with the proxy as the
    // target; any other object gets a handler that calls the method reflectively on it.
    if( Proxy.isProxyClass( plugin.getClass() ) )
    {
      return Proxy.getInvocationHandler( plugin );
    }
    else
    // the classloader for the plugin needs to be set before invoking the init
    {
      return new InvocationHandler()
      {
        public Object invoke( Object proxy, final Method method, final Object[] args )
                throws Throwable
        {
          return method.invoke( proxy, args );
        }
      };
    }
  }


  public IType getType()
  {
    try
    {
      // A class missing from the container surfaces as a RuntimeException wrapping the
      // ClassNotFoundException.
      return TypeSystem.get( _container.getClass( _javaClass ) );
    }
    catch( ClassNotFoundException e )
    {
      throw new RuntimeException( e );
    }
  }
}
