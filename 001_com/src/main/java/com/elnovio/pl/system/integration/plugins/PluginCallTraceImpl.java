package com.elnovio.pl.system.integration.plugins;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.logging.LoggerCategory;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.lang.reflect.ClassUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Plugin call tracing
 */
class PluginCallTraceImpl implements PluginCallTrace
{
  //----------------------------------------------------------------------
  //----------------------------------------------------------------------
  // Implementation of PluginCallTrace
  //----------------------------------------------------------------------
  //----------------------------------------------------------------------

    /**
     * Returns a proxy that will trace calls to an object.
     * @param iface  The desired plugin interface
     * @param plugin The plugin implementation delegate
     * @return A tracing proxy
     */
    @Override
    public <T> T wrapWithCallTrace(Object plugin, Class<? extends T> iface) {

      // The proxy is defined in iface's class loader and implements only iface; cast checks the
      // result type.
      return iface.cast(Proxy.newProxyInstance(
          iface.getClassLoader(),
          new Class[] {iface},
          new PluginCallTraceHandler(plugin)));
    }
    
    /**
     * Method to safely remove tracing proxy from the plugin.
     * @param plugin the possibly wrapped plugin
     * @return the underlying plugin instance
     */
    @Override
    public Object unwrapCallTrace(Object plugin) {
      return GenericPluginInvocationHandler.UTIL.getUnderlyingInstance(plugin);
    }

  /**
   * Name of profiler tag
   *
   * @param method the method being invoked on the plugin
   * @return the name of the profiler tag used to log the invocation
   */
  static String getPluginCallProfilerTagName(Method method)
  {
    return "PluginCall:" + getPluginCallDescription(method);
  }

  /**
   * For example, method process declared in a class Foo gives "Foo.process", and the tag becomes
   * "PluginCall:Foo.process".
   */
  private static String getPluginCallDescription(Method method)
  {
    // don't use fully qualified class names.
    return ClassUtil.getNameNoPackage(method.getDeclaringClass()) + '.' + method.getName();
  }
  
    /**
     * Implementation of the InvocationHandler interface that will trace calls to
     * a delegate, and which will profile these calls.
     **/
    private static class PluginCallTraceHandler implements GenericPluginInvocationHandler
    {
        private Object _plugin;

        private static final String CALL_DESCRIPTION_PROPERTY = "call description";

        private PluginCallTraceHandler(Object plugin)
        {
            _plugin = plugin;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
          String desc = null;
          // Pushed before the try, so the pop in finally always matches this push.
          final ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.PLUGIN);
          try {
            //whatever the result, we want the call described in the profiler info
            profilerFrame.setPropertyValue(CALL_DESCRIPTION_PROPERTY, getPluginCallProfilerTagName(method));

            if (LoggerCategory.PLUGIN.isTraceEnabled()) {
              // desc stays null unless trace logging is on when the call enters.
              desc = getPluginCallDescription(method);
              LoggerCategory.PLUGIN.trace("IN " + desc);
            }

            try {
              // args is null for a method with no parameters, which Method.invoke accepts.
              return method.invoke(_plugin, args);
              }
            catch (InvocationTargetException e) {
              // Rethrows the plugin's own exception instead of the reflection wrapper; a checked
              // exception the interface doesn't declare reaches the caller wrapped by the proxy.
              throw e.getCause();
            }
            }
            finally {
              // Pop the profiler frame pushed for this call.
              Profiler.pop(profilerFrame);

              if (LoggerCategory.PLUGIN.isTraceEnabled()) {
                LoggerCategory.PLUGIN.trace("OUT " + desc);
              }
            }
       }

        @Override
        public Object getUnderlyingInstance() {
            return _plugin;
        }
    }

}
