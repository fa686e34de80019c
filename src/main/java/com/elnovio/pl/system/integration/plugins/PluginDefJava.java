/*
 * Defines a plugin whose implementation is a Java class loaded by name through a PluginContainer.
 * The static factories build enabled definitions with no server, an empty map when params is null,
 * and a comma-joined list of additional interfaces. createInternalPlugin instantiates the class
 * through newPluginInstance, which initializes it by one of two paths. It then returns the object
 * as an InternalPlugin, either used directly or wrapped when it implements IPlugin. getType
 * resolves the same class through the container for the type system.
 */
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.external.ExternalClassConverter;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaClassInfo;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.util.ExceptionUtil;
import gw.plugin.IPlugin;
import gw.plugin.InitializablePlugin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class PluginDefJava extends PluginDefBase {

  /**
   * Binary class name that _container loads and instantiates; also used in error messages.
   */
  private String _javaClass;
  private PluginContainer _container;

  public PluginDefJava( String name, IJavaClassInfo pluginInterface, Map<String, String> params,
                        boolean enabled, String server, String javaClass,
                        PluginContainer container, ExternalClassConverter beanConverter ) {
    this( name, pluginInterface, params, enabled, server, javaClass, container, beanConverter, null );
  }

  @SuppressWarnings("unchecked")
  public PluginDefJava( String name, IJavaClassInfo pluginInterface, Map<String, String> params,
                        boolean enabled, String server, String javaClass, PluginContainer container,
                        ExternalClassConverter beanConverter, String additionalInterfaces ) {
    super( name, pluginInterface, params, enabled, server, beanConverter, additionalInterfaces );
    _javaClass = javaClass;
    _container = container;
  }

  /**
   * Passes no additional interfaces, so the empty varargs array joins to an empty string.
   */
  public static PluginDefJava newJavaPluginDef( String name, Class<? extends InternalPlugin> pluginInterface,
                                                String implClass, Map<String, String> params,
                                                String pluginDir ) {
    return newJavaPluginDef( name, JavaTypes.getSystemType( pluginInterface ).getBackingClassInfo(),
        implClass, params, pluginDir );
  }

  public static PluginDefJava newJavaPluginDef( String name, Class<? extends InternalPlugin> pluginInterface,
                                                String implClass, Map<String, String> params,
                                                String pluginDir, String... additionalInterfaces ) {
    return newJavaPluginDef( name, JavaTypes.getSystemType( pluginInterface ).getBackingClassInfo(),
        implClass, params, pluginDir, additionalInterfaces );
  }

  public static PluginDefJava newJavaPluginDef( String name, IJavaClassInfo pluginInterface,
                                                String implClass, Map<String, String> params,
                                                String pluginDir, String... additionalInterfaces ) {
    ExternalClassConverter beanConverter = PLDependencies.getExternalClassConverter();
    // Example: additional interfaces {"a.B", "c.D"} join to "a.B,c.D"; a null params map becomes a
    // new empty HashMap. The definition is always enabled and has a null server.
    return new PluginDefJava( name, pluginInterface,
        params == null ? new HashMap<String, String>() : params,
        true, null, implClass, new PluginContainer( pluginDir ), beanConverter,
        Arrays.stream( additionalInterfaces ).collect( Collectors.joining( "," ) ) );
  }

  @SuppressWarnings("unchecked")
  InternalPlugin createInternalPlugin() {
    // The instance returned here has already been initialized by newPluginInstance.
    Object plugin = newPluginInstance();
    if( plugin == null ) {
      throw new IllegalArgumentException( "Plugin implementation " + _javaClass +
          " for " + getName() + " is null" );
    }
    // The interface check comes first; an interface not assignable to InternalPlugin is rejected
    // before the object is examined. The IPlugin test runs before the InternalPlugin test, so an
    // object implementing both is wrapped rather than used directly.
    if (JavaTypes.getSystemType(InternalPlugin.class).getBackingClassInfo().isAssignableFrom(getInternalInterface())) {
      InternalPlugin result;
      if (plugin instanceof IPlugin) {
        result = wrapExternalAsInternal(plugin);
      } else if (plugin instanceof InternalPlugin) {
        result = (InternalPlugin) plugin;
      } else {
        throw new IllegalArgumentException("Plugin implementation " + _javaClass +
            " for " + getName() + " must be an external plugin (IPlugin) or internal plugin (InternalPlugin)");
      }
      return result;
    } else {
      throw new IllegalArgumentException("Plugin interface " + getInternalInterface().toString() +
          " for " + getName() + " must be an external plugin (IPlugin) or internal plugin (InternalPlugin)");
    }
  }

  private Object newPluginInstance() {
    Object plugin = _container.newInstance( _javaClass );
    if( plugin instanceof InitializablePlugin ) {
      InitializablePlugin initializable = (InitializablePlugin) plugin;
      Map<String, String> params = getParams();
      // Writes root.dir and temp.dir into the map that getParams returns before handing it to
      // setParameters, replacing any values already under those keys.
      params.put("root.dir", _container.getRootDir());
      params.put("temp.dir", _container.getTempDir());
      initializable.setParameters( params );
    }
    else {
      // Objects that are not InitializablePlugin get a public init(String, String) call if they
      // have one; otherwise nothing is called.
      initPlugin( plugin );
    }
    return plugin;
  }

  private void initPlugin( Object plugin ) {
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    try {
      // The container becomes the context class loader while init runs. The finally block restores
      // the previous loader, whether init succeeds or throws.
      Thread.currentThread().setContextClassLoader( _container );
      Method initMethod = getInitMethod( plugin );
      InvocationHandler invocationHander = getInvocationHander(plugin);
      // Arguments are passed in the order root directory, then temp directory, to match
      // init(String, String).
      Object[] args = new Object[]{_container.getRootDir(), _container.getTempDir()};
      try {
        invocationHander.invoke(plugin, initMethod, args);
      }
      catch( Throwable t ) {
        // The root cause is rethrown as-is when it is a RuntimeException; any other cause is
        // wrapped in a PluginException.
        Throwable cause = ExceptionUtil.findExceptionCause( t );
        if( cause instanceof RuntimeException ) {
          throw (RuntimeException) cause;
        }
        else {
          throw new PluginException( "Error calling init", cause );
        }
      }
    }
    catch( NoSuchMethodException e ) {
      // no init method on plugin
    }
    finally {
      Thread.currentThread().setContextClassLoader( cl );
    }
  }

  private static Method getInitMethod(Object plugin) throws NoSuchMethodException {
    Class pluginClass = plugin.getClass();
    // getMethod finds only a public init(String, String), inherited ones included. Any other
    // signature raises NoSuchMethodException, which initPlugin treats as having no init method.
    return pluginClass.getMethod("init", String.class, String.class);
  }

  private static InvocationHandler getInvocationHander(Object plugin) {
    // A JDK proxy has init dispatched through its own handler. Any other object gets a handler
    // that calls the method reflectively on the object passed as proxy, which initPlugin passes as
    // the plugin itself.
    if (Proxy.isProxyClass(plugin.getClass())) {
      return Proxy.getInvocationHandler(plugin);
    } else {
      return new InvocationHandler() {
        public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable {
          return method.invoke( proxy, args );
        }
      };
    }
  }

  public IType getType() {
    try {
      // ClassNotFoundException is wrapped in an unchecked RuntimeException.
      return TypeSystem.get(_container.getClass(_javaClass));
    }
    catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }
}
