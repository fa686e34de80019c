package com.elnovio.pl.system.integration.plugins;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * The handler of a dynamic proxy that stands for a plugin. It gives the plugin instance it calls.
 */
public interface GenericPluginInvocationHandler extends InvocationHandler {

  Util UTIL = new Util();

  /**
   * The plugin instance this handler calls.
   */
  Object getUnderlyingInstance();

  class Util {
    /**
     * For a proxy whose handler is a GenericPluginInvocationHandler, the instance that handler
     * calls; any other object is returned as it is.
     */
    public Object getUnderlyingInstance(Object plugin) {
      if (plugin != null && Proxy.isProxyClass(plugin.getClass())) {
        InvocationHandler handler = Proxy.getInvocationHandler(plugin);
        if (handler instanceof GenericPluginInvocationHandler) {
          return ((GenericPluginInvocationHandler) handler).getUnderlyingInstance();
        }
      }
      return plugin;
    }
  }
}
