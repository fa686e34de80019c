package com.elnovio.pl.system.integration.plugins;

import com.elnovio.commons.profiler.Profiler;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.pl.logging.LoggerCategory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Forwards each call on a plugin proxy to getUnderlyingInstance(), inside the call boundary (if
 * any) and, if profiled, inside a Plugin profiler frame that records the call description. Calls
 * are logged at trace level.
 */
abstract class PluginInvocationHandler implements GenericPluginInvocationHandler {
  private static final String CALL_DESCRIPTION_PROPERTY = "call description";

  private final boolean _profiled;
  private final CallBoundary _callBoundary;

  PluginInvocationHandler(boolean profiled, CallBoundary callBoundary) {
    _profiled = profiled;
    _callBoundary = callBoundary;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    String desc = null;
    // Pushed before the try, so the pop in finally always matches this push.
    final ProfilerFrame profilerFrame = _profiled ? Profiler.push(ProfilerTag.PLUGIN) : null;
    if (_callBoundary != null) {
      _callBoundary.enter();
    }
    try {
      if (profilerFrame != null) {
        profilerFrame.setPropertyValue(CALL_DESCRIPTION_PROPERTY, PluginCallTraceImpl.getPluginCallProfilerTagName(method));
      }
      if (LoggerCategory.PLUGIN.isTraceEnabled()) {
        desc = PluginCallTraceImpl.getPluginCallDescription(method);
        LoggerCategory.PLUGIN.trace("IN " + desc);
      }
      try {
        return method.invoke(getUnderlyingInstance(), args);
      } catch (InvocationTargetException e) {
        // Rethrows the plugin's own exception instead of the reflection wrapper.
        throw e.getCause();
      }
    } finally {
      if (_callBoundary != null) {
        _callBoundary.exit();
      }
      if (profilerFrame != null) {
        Profiler.pop(profilerFrame);
      }
      if (LoggerCategory.PLUGIN.isTraceEnabled()) {
        LoggerCategory.PLUGIN.trace("OUT " + desc);
      }
    }
  }
}
