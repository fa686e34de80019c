/*
 * Invocation handler that sits between the interface callers use and the raw plugin object,
 * translating methods, arguments and results. Two CallConverter objects mirror each other. The
 * internal-to-external one maps methods and beans outward and brackets the call with the
 * CallBoundary. The external-to-internal one maps inward with no boundary. Each returns the other
 * as its result converter, so a result always travels back through the opposite direction.
 */
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.entity.external.ExternalClassConverter;

import gw.pl.util.ExceptionUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class PluginCallConverter implements GenericPluginInvocationHandler {
  private Object _rawPlugin;
  private CallConverter _callConverter;
  private CallConverter _internalToExternal;
  private CallConverter _externalToInternal;

  PluginCallConverter(final Object plugin, boolean wrapExternalAsInternal, final ExternalClassConverter beanConverter, final PluginInterfaceConverter pluginConverter, final CallBoundary callBoundary) {
    _rawPlugin = plugin;
    _internalToExternal = new LocalCallConverter(pluginConverter, callBoundary, beanConverter);
    _externalToInternal = new CallConverter() {
      public Method convertMethod(Method m) {
        return pluginConverter.getInternalMethod(m);
      }
      public Object[] convertArgs(Object[] args, Class[] types) {
        return beanConverter.convertToInternal(args);
      }
      public CallConverter getResultConverter() {
        return _internalToExternal;
      }
      public void beforeCall() {
        // noop
      }

      public void afterCall() {
        // noop
      }
    };
    // For example, with wrapExternalAsInternal true, the method is mapped to its external form and
    // arguments are converted to external. The call runs inside the boundary, and the result comes
    // back through _externalToInternal as an internal object.
    _callConverter = wrapExternalAsInternal ? _internalToExternal : _externalToInternal;
  }

  public Object invoke(Object proxiedPlugin, Method method, Object[] args) throws Throwable {
    // Rejects a proxy whose underlying instance is not this handler's plugin.
    if (UTIL.getUnderlyingInstance(proxiedPlugin) != _rawPlugin) {
      throw new IllegalStateException("Proxy invoked with different underlying plugin");
    }
    return invoke(method, args);
  }

  public Object getUnderlyingInstance() {
    return _rawPlugin;
  }

  private Object invoke(Method srcMethod, Object[] srcArgs) throws Throwable {
    boolean isObjectMethod = srcMethod.getDeclaringClass() == Object.class;
    final Method destMethod;
    if (isObjectMethod) {
      // special case for methods inherited from Object -- we need to behave like our underlying plugin implementation.
      if (srcMethod.getName().equals("equals")) {
        // equals is answered by identity of the two underlying instances and never reaches the
        // plugin's own equals.
        return _rawPlugin == UTIL.getUnderlyingInstance(srcArgs[0]);
      } else {
        // Other Object methods, such as hashCode and toString, run on the raw plugin unmapped,
        // though their arguments still pass through the converter.
        destMethod = srcMethod;
      }
    } else {
      destMethod = _callConverter.convertMethod(srcMethod);
    }

    final Object[] destArgs = _callConverter.convertArgs(srcArgs, destMethod.getParameterTypes());
    Object destResult;
    ClassLoader loader = null;
    try {
      loader = Thread.currentThread().getContextClassLoader();
      // For the duration of the call, the thread's context class loader is the plugin's own
      // loader. The previous loader is restored in the finally block.
      Thread.currentThread().setContextClassLoader(_rawPlugin.getClass().getClassLoader());
      _callConverter.beforeCall();
      destResult = destMethod.invoke(_rawPlugin, destArgs);
    } catch (InvocationTargetException e) {
      // The reflective wrapper is replaced by a cause chosen by ExceptionUtil against the
      // exceptions destMethod declares.
      throw ExceptionUtil.findExceptionCause(e, destMethod.getExceptionTypes());
    } finally {
      _callConverter.afterCall();
      if (loader != null) {
        Thread.currentThread().setContextClassLoader(loader);
      }
    }

    // The result is converted using the source method's return type, since that is the type the
    // caller expects.
    return _callConverter.getResultConverter().convertArgs(new Object[] {destResult}, new Class[] {srcMethod.getReturnType()})[0];
  }

  /**
   * One direction of translation: how to map a method, how to convert values, which converter
   * handles the result, and the hooks run around the call.
   */
  private interface CallConverter {
    Method convertMethod(Method m);
    Object[] convertArgs(Object[] args, Class[] types);
    CallConverter getResultConverter();
    void beforeCall();
    void afterCall();
  }

  /**
   * An inner, non-static class, so getResultConverter can return the enclosing handler's
   * _externalToInternal.
   */
  private class LocalCallConverter implements CallConverter {
    private final PluginInterfaceConverter pluginConverter;
    private final CallBoundary callBoundary;
    private final ExternalClassConverter beanConverter;

    public LocalCallConverter(final PluginInterfaceConverter pluginConverter, final CallBoundary callBoundary, final ExternalClassConverter beanConverter) {
      this.pluginConverter = pluginConverter;
      this.callBoundary = callBoundary;
      this.beanConverter = beanConverter;
    }

    public Method convertMethod(Method m) {
      return pluginConverter.getExternalMethod(m);
    }
    public Object[] convertArgs(Object[] args, Class[] types) {
      return beanConverter.convertToExternal(args, types);
    }
    public CallConverter getResultConverter() {
      return _externalToInternal;
    }
    public void beforeCall() {
      if(callBoundary != null)
        callBoundary.enter();
    }
    public void afterCall() {
      if(callBoundary != null)
        callBoundary.exit();
    }
  }
}
