/*
 * Pairs each internal plugin interface with its external counterpart, as named by an
 * ExternalClassIdentifier, and maps every method in both directions. Mappings are built lazily
 * when the internal side is first asked for, through getExternalMethodMap. External-side lookups
 * succeed only after that conversion has happened, and otherwise throw IllegalStateException. The
 * proxy factories wrap a plugin in a JDK dynamic proxy whose PluginCallConverter handler uses
 * these maps and the bean converter to translate each call. Conversion problems are collected in a
 * list and reported together.
 */
package com.elnovio.pl.system.integration.plugins;

import com.google.common.collect.Lists;
import com.elnovio.pl.system.entity.external.ExternalClassConverter;
import com.elnovio.pl.system.entity.external.ExternalClassIdentifier;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.reflect.ClassUtil;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps internal plugin interfaces and their methods to the matching external ones, and creates
 * proxies that convert calls between them.
 */
public class PluginInterfaceConverter {
  /**
   * Keyed by internal interface; each map sends internal methods to external ones, and its mapped
   * class is the external interface.
   */
  private final ConcurrentHashMap<Class<?>, MethodMap> _externalByInternal = new ConcurrentHashMap<Class<?>, MethodMap>();
  /**
   * The reverse direction, keyed by external interface, with the internal interface as the mapped
   * class.
   */
  private final ConcurrentHashMap<Class<?>, MethodMap> _internalByExternal = new ConcurrentHashMap<Class<?>, MethodMap>();
  private final ExternalClassIdentifier _externalClassIdentifier;

  public PluginInterfaceConverter(ExternalClassIdentifier externalClassIdentifier) {
    _externalClassIdentifier = externalClassIdentifier;
  }

  /**
   * Returns the external method associated with an internal method.
   *
   * @param internalMethod the internal method
   * @return the external method
   */
  public Method getExternalMethod( Method internalMethod ) {
    // Looks the method up under its declaring class, so an inherited method resolves through its
    // superinterface's map. A method with no map entry yields null.
    return getExternalMethodMap( internalMethod.getDeclaringClass() ).get( internalMethod );
  }

  /**
   * Returns the internal method associated with an external method.
   *
   * @param externalMethod the external method
   * @return the internal method
   */
  public Method getInternalMethod( Method externalMethod ) {
    // Throws IllegalStateException if the declaring interface has not yet been converted from the
    // internal side.
    return getInternalMethodMap( externalMethod.getDeclaringClass() ).get( externalMethod );
  }

  public Class getExternalInterface(Class internalInterface) {
    return getExternalMethodMap(internalInterface).getMappedClass();
  }

  public Class getInternalInterface(Class externalInterface) {
    return getInternalMethodMap(externalInterface).getMappedClass();
  }

  /**
   * Wraps an external plugin in a dynamic proxy implementing the internal interface.
   *
   * @param internalInterface the internal interface to implement
   * @param externalPlugin the external plugin to delegate to
   * @param beanConverter converter used for call arguments and results
   * @param additionalInterfaces further interfaces the proxy implements
   * @return the new instance of type T which is a dynamic proxy
   */
  public <T extends InternalPlugin> T getInternalProxy(Class<T> internalInterface, Object externalPlugin,
                                                       ExternalClassConverter beanConverter, Class<?>... additionalInterfaces) {
    // The proxy's class loader comes from the object returned by getUnderlyingInstance, not from
    // the interface.
    Object impl = GenericPluginInvocationHandler.UTIL.getUnderlyingInstance(externalPlugin);
    PluginCallConverter handler = new PluginCallConverter(externalPlugin,
        true, beanConverter, this, PluginToolsImpl.getCallBoundary(TypeSystem.getFromObject(externalPlugin)));
    return internalInterface.cast(Proxy.newProxyInstance(impl.getClass().getClassLoader(),
        createInterfaceArray(internalInterface, additionalInterfaces), handler));
  }

  public static Class<?>[] createInterfaceArray(Class<?> internalInterface, Class<?>[] additionalInterfaces) {
    // The internal interface comes first. For example, (A, [B, C]) gives [A, B, C] in an array of
    // length 3.
    return Lists.asList(internalInterface, additionalInterfaces).toArray(new Class[additionalInterfaces.length + 1]);
  }

  public <T extends InternalPlugin> T getInternalProxyWithSharedBundle(Class<T> internalInterface, Object externalPlugin, ExternalClassConverter beanConverter) {
    // Always uses a null call boundary whatever the plugin type, and implements only the internal
    // interface, with no additional interfaces.
    PluginCallConverter handler = new PluginCallConverter(externalPlugin, true, beanConverter, this, null);
    return internalInterface.cast(Proxy.newProxyInstance(
        internalInterface.getClassLoader(),
        new Class<?>[] { internalInterface }, handler)
    );
  }

  @SuppressWarnings("unchecked")
  public <T> T getExternalProxy(Class<T> externalInterface, Object internalPlugin, ExternalClassConverter beanConverter) {
    // The call boundary depends on the internal plugin's runtime type, as decided by
    // getCallBoundary.
    PluginCallConverter handler = new PluginCallConverter(internalPlugin, false, beanConverter, this, PluginToolsImpl.getCallBoundary(TypeSystem.getFromObject(internalPlugin)));
    return externalInterface.cast(Proxy.newProxyInstance(externalInterface.getClassLoader(), new Class[]{externalInterface}, handler));
  }

  private MethodMap getInternalMethodMap(Class externalInterface) {
    // This side never builds a mapping; it only reads ones that getExternalMethodMap has stored.
    MethodMap internal = _internalByExternal.get(externalInterface);
    if (internal == null) {
      throw new IllegalStateException("No mapping found for " + externalInterface);
    }
    return internal;
  }

  private MethodMap getExternalMethodMap(Class<?> internalInterface) {
    MethodMap external = _externalByInternal.get(internalInterface);
    if (external == null) {
      // Superinterfaces that extend InternalPlugin are converted first. getMethods also returns
      // their methods with the superinterface as declaring class, and getExternalMethod looks
      // those up in the superinterface's own map.
      for (Class superInterface : internalInterface.getInterfaces()) {
        if (InternalPlugin.class.isAssignableFrom(superInterface)) {
          getExternalInterface(superInterface);
        }
      }
      List<String> errors = new ArrayList<String>();
      // convert stores both maps only when it records no errors, so the map is read back here
      // after the error check.
      convert(internalInterface, errors);
      if (!errors.isEmpty()) {
        throw new IllegalArgumentException(buildErrorMsg(internalInterface, errors));
      }
      external = _externalByInternal.get(internalInterface);
    }
    return external;
  }

  Class convert(Class internalInterface, List<String> errors) {
    Class externalInterface = convertInternalClass(internalInterface, errors);
    Method[] internalMethods = internalInterface.getMethods();
    Method[] externalMethods = new Method[internalMethods.length];
    // If the external interface could not be found, no methods are converted.
    if (errors.isEmpty()) {
      for(int i = 0; i < internalMethods.length; i++) {
        externalMethods[i] = convertInternalPluginMethod(internalInterface, internalMethods[i], externalInterface, errors);
      }
    }
    // Maps are stored all-or-nothing: any unmapped interface, parameter type or method leaves both
    // caches unchanged.
    if (errors.isEmpty()) {
      MethodMap internalByExternalMethodMap = new MethodMap(internalInterface);
      MethodMap externalByInternalMethodMap = new MethodMap(externalInterface);
      for(int i = 0; i < internalMethods.length; i++) {
        internalByExternalMethodMap.put(externalMethods[i], internalMethods[i]);
        externalByInternalMethodMap.put(internalMethods[i], externalMethods[i]);
      }
      _internalByExternal.put(externalInterface, internalByExternalMethodMap);
      _externalByInternal.put(internalInterface, externalByInternalMethodMap);
    }
    // Returned even when errors were recorded, in which case it may be null.
    return externalInterface;
  }

  Class<?> convertInternalClass(Class<?> internalClass, List<String> errors) {
    IType internalType = TypeSystem.get(internalClass);
    Class<?> externalClass = _externalClassIdentifier.getExternalClass(internalType);
    if (externalClass == null) {
      errors.add("Could not determine external class for type " + internalType);
    }
    return externalClass;
  }

  Method convertInternalPluginMethod(Class internalInterface, Method internalMethod,
                                           Class externalInterface, List<String> errors) {
    Class[] paramTypes = internalMethod.getParameterTypes();
    Class[] extParamTypes = new Class[paramTypes.length];
    // Every parameter is converted even after an error, so the final message lists all unmapped
    // types.
    for (int j = 0; j < paramTypes.length; j++) {
      extParamTypes[j] = convertInternalClass(paramTypes[j], errors);
    }
    Method externalMethod = null;
    try {
      // Matches on name and converted parameter types only; return types are not compared. For
      // example, internal foo(X) with X mapped to ExtX looks up foo(ExtX).
      externalMethod = externalInterface.getMethod( internalMethod.getName(), extParamTypes );
    }
    catch (NoSuchMethodException e) {
      errors.add( ClassUtil.getNameNoPackage(internalInterface) + ": " + internalMethod.getName() +
        " with same parameters does not exist on " + externalInterface.getName() );
    }
    return externalMethod;
  }

  /**
   * Produces a header followed by one reason per line.
   */
  private String buildErrorMsg(Class internalInterface, List<String> errors) {
    StringBuilder buf = new StringBuilder();
    buf.append("Cannot convert the internal plugin interface ").append(internalInterface).
        append(" to an external interface. Reasons:");
    for(String errMsg : errors) {
      buf.append("\n");
      buf.append(errMsg);
    }
    return buf.toString();
  }

  /**
   * One direction of a mapping: source methods to target methods, plus the target interface.
   */
  private static class MethodMap {
    private final Class<?> _mappedClass;
    private final HashMap<Method, Method> _methods;

    private MethodMap(Class<?> mappedClass) {
      _mappedClass = mappedClass;
      _methods = new HashMap<Method, Method>();
    }

    public Class<?> getMappedClass() {
      return _mappedClass;
    }

    public void put(Method src, Method dst) {
      _methods.put(src, dst);
    }

    public Method get(Method src) {
      return _methods.get(src);
    }
  }
}
