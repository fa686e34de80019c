/*
 * Holds one configured plugin: its name, internal interface, params, enabled flag and server. The
 * plugin object is built once, lazily, on the first getInternalPlugin: the subclass's
 * createInternalPlugin makes it, then a call-trace proxy wraps it. That proxy exposes the internal
 * interface plus any configured additional interfaces. Distribution and availability are read from
 * annotations on the type that getType returns. wrapExternalAsInternal turns an external plugin
 * object into an internal proxy through the bean converter.
 */
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.entity.external.ExternalClassConverter;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.api.server.Availability;
import gw.api.server.AvailabilityLevel;
import gw.lang.Distributed;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaClassInfo;
import gw.pl.util.ArgCheck;
import gw.util.concurrent.LockingLazyVar;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public abstract class PluginDefBase implements PluginDef {

  // Default to maintenance, not production.
  protected static final AvailabilityLevel DEFAULT_AVAILABILITY_LEVEL = AvailabilityLevel.MAINTENANCE;

  public static final String DISTRIBUTED_PROPERTY = "gw.distributed";
  public static final String AVAILABILITY_PROPERTY = "gw.availability";

  /**
   * Resolved lazily, so the type-system lookup waits until isDistributed first runs.
   */
  protected static final LockingLazyVar<IType> DISTRIBUTED_ANNO_TYPE = new LockingLazyVar<IType>() {
    @Override
    protected IType init() {
      return TypeSystem.get(Distributed.class);
    }
  };

  protected static final LockingLazyVar<IType> AVAILABILITY_ANNO_TYPE = new LockingLazyVar<IType>() {
    @Override
    protected IType init() {
      return TypeSystem.get(Availability.class);
    }
  };

  private final String _name;
  private final IJavaClassInfo _internalInterface;
  private final Map<String, String> _params;
  private final boolean _enabled;
  private final String _server;
  private final String _additionalInterfaces;
  protected final ExternalClassConverter _beanConverter;
  protected final PluginCallTrace _callTrace;
  /**
   * Built at most once, on the first get, under its own lock.
   */
  protected final LockingLazyVar<InternalPlugin> _internalPlugin;

  protected PluginDefBase(String name, IJavaClassInfo pluginInterface, Map<String, String> params, boolean enabled, String server,
                          ExternalClassConverter beanConverter) {
    this(name, pluginInterface, params, enabled, server, beanConverter, null);
  }

  protected PluginDefBase(String name, IJavaClassInfo pluginInterface, Map<String, String> params, boolean enabled, String server,
                          ExternalClassConverter beanConverter, String additionalInterfaces) {
    ArgCheck.nonNull(pluginInterface, "pluginInterface");
    _name = name;
    _internalInterface = pluginInterface;
    _params = params;
    _enabled = enabled;
    _server = server;
    _beanConverter = beanConverter;
    _additionalInterfaces = additionalInterfaces;
    _callTrace = new PluginCallTraceImpl();
    _internalPlugin = new LockingLazyVar<InternalPlugin>(new ReentrantLock()) {
      @Override
      protected InternalPlugin init() {
        return createAndWrapInternalPlugin();
      }
    };
  }

  public String getName() {
    return _name;
  }

  public Map<String, String> getParams() {
    return _params;
  }

  public IJavaClassInfo getInternalInterface() {
    return _internalInterface;
  }

  public InternalPlugin getInternalPlugin() {
    // A disabled definition returns null and never creates its plugin.
    if(!_enabled) {
      return null;
    }

    return _internalPlugin.get();
  }

  public boolean isEnabled() {
    return _enabled;
  }

  public boolean isDistributed() {
    ITypeInfo typeInfo = getType().getTypeInfo();
    return typeInfo.getAnnotation(DISTRIBUTED_ANNO_TYPE.get()) != null;
  }

  public AvailabilityLevel getAvailabilityLevel() {
    ITypeInfo typeInfo = getType().getTypeInfo();
    IAnnotationInfo annot = typeInfo.getAnnotation(AVAILABILITY_ANNO_TYPE.get());
    if (annot == null) {
      return DEFAULT_AVAILABILITY_LEVEL;
    } else {
      return ((Availability)annot.getInstance()).value();
    }
  }

  public String getServer() {
    return _server;
  }

  @Override
  public boolean isInstantiated() {
    // Uses isLoaded rather than get, so this check never triggers creation.
    return _internalPlugin.isLoaded();
  }

  /**
   * Walks superclasses and superinterfaces depth-first and collects only interfaces, keyed by
   * name; the containsKey check skips interfaces already collected.
   */
  private void getAllInterfaces(Class<?> c, Map<String, Class<?>> map) {
    if (c.isInterface()) {
      map.put(c.getName(), c);
    } else if (c.getSuperclass() != null) {
      getAllInterfaces(c.getSuperclass(), map);
    }
    Arrays.stream(c.getInterfaces()).filter(i -> !map.containsKey(i.getName())).forEach(i -> getAllInterfaces(i, map));
  }

  protected Class<?>[] getAdditionalInterfaces(Object impl) {
    // Null, empty or blank config yields an empty array. Names split on commas with surrounding
    // whitespace dropped: " a.B , c.D " gives a.B then c.D, in that order.
    if (_additionalInterfaces != null && !_additionalInterfaces.trim().isEmpty()) {
      String[] interfaceNames = _additionalInterfaces.trim().split("\\s*,\\s*");
      Map<String, Class<?>> implInterfaces = new HashMap<>();
      getAllInterfaces(impl.getClass(), implInterfaces);
      Class<?>[] rtn = new Class[interfaceNames.length];
      int i = 0;
      for (String interfaceName : interfaceNames) {
        Class<?> implInterface = implInterfaces.get(interfaceName);
        if (implInterface == null) {
          // Each configured name must be an interface the implementation has, directly or by
          // inheritance, matched by its full name; otherwise plugin creation fails.
          throw new RuntimeException(interfaceName + " is not an interface on " + impl.getClass().getName());
        }
        rtn[i ++] = implInterface;
      }
      return rtn;
    } else {
      return new Class[0];
    }
  }

  private InternalPlugin createAndWrapInternalPlugin() {
    InternalPlugin internalPlugin = createInternalPlugin();
    // The additional interfaces are resolved against the freshly created implementation, not
    // against the trace wrapper.
    return (InternalPlugin) _callTrace.wrapWithCallTrace(internalPlugin, _internalInterface.getBackingClass(),
            getAdditionalInterfaces(internalPlugin));
  }

  abstract InternalPlugin createInternalPlugin();

  InternalPlugin wrapExternalAsInternal(Object externalPlugin) {
    // Unwrapped first so the converter proxies the raw plugin object and additional interfaces are
    // looked up on its class rather than on a trace wrapper's.
    externalPlugin = _callTrace.unwrapCallTrace(externalPlugin);
    return getBeanConverter().getPluginInterfaceConverter().getInternalProxy(
        _internalInterface.getBackingClass(), externalPlugin, _beanConverter, getAdditionalInterfaces(externalPlugin));
  }
  
  ExternalClassConverter getBeanConverter() {
    return _beanConverter;
  }
}
