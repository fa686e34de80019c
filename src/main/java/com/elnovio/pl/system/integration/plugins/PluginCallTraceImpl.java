/*
 * Wraps a plugin in a Proxy driven by a PluginInvocationHandler that carries a CallBoundary, and
 * unwraps by asking for the underlying instance. It also formats method-based description strings.
 */
package com.elnovio.pl.system.integration.plugins;

import gw.lang.reflect.ClassUtil;
import gw.lang.reflect.TypeSystem;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

class PluginCallTraceImpl implements PluginCallTrace {
  public <T> T wrapWithCallTrace(final Object plugin, Class<? extends T> pluginInterface, Class<?>... additionalInterfaces) {
    // The boundary is chosen from the type of the underlying instance, so wrapping an existing
    // proxy still uses the real plugin's type.
    CallBoundary callBoundary = PluginToolsImpl.getCallBoundary(TypeSystem.getFromObject(GenericPluginInvocationHandler.UTIL.getUnderlyingInstance(plugin)));
    ClassLoader classLoader = plugin.getClass().getClassLoader();
    return pluginInterface.cast(Proxy.newProxyInstance(classLoader,
            PluginInterfaceConverter.createInterfaceArray(pluginInterface, additionalInterfaces),
            new PluginInvocationHandler(true, callBoundary) {
              public Object getUnderlyingInstance() {
                return plugin;
              }
            }));
  }

  public Object unwrapCallTrace(Object plugin) {
    return GenericPluginInvocationHandler.UTIL.getUnderlyingInstance(plugin);
  }

  /**
   * For example, a method bar declared on com.x.Foo yields "PluginCall:Foo.bar".
   */
  static String getPluginCallProfilerTagName(Method method) {
    return "PluginCall:" + getPluginCallDescription(method);
  }

  static String getPluginCallDescription(Method method) {
    return ClassUtil.getNameNoPackage(method.getDeclaringClass()) + '.' + method.getName();
  }
}
