package com.elnovio.pl.system.integration.plugins;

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
 * Default implementation of classes to convert an internal plugin interface to an external plugin interface and vice-versa.  Entity classes, arrays of entity
 * classes, and collections of entity classes within the interface are converted as well.  Converted Entities are referred by their external name and do not have
 * a direct link to the Locator subsystem.
 * The methods provided on this implementation hold references to the relationship between the internal and external classes to avoid having to repeatedly
 * lookup methods by reflection.
 *
 * @see ExternalClassConverter for exposed top-level conversions.
 *
 */
public class PluginInterfaceConverter
{

  /**
   * One direction of an interface mapping: methods of the key interface mapped to the matching
   * methods of the mapped class.
   */
  private static class MethodMap
  {

    // for verification purposes
    private final Class<?> _mappedClass;
    private final HashMap<Method, Method> _methods;

    private MethodMap(Class<?> mappedClass)
    {
      _mappedClass = mappedClass;
      _methods = new HashMap<Method, Method>();
    }

    public Class<?> getMappedClass()
    {
      return _mappedClass;
    }

    public void put(Method src, Method dst)
    {
      _methods.put(src, dst);
    }

    public Method get(Method src)
    {
      return _methods.get(src);
    }
  }

  // Method mappings
  // Key is interface class.  Value is the method map to the interface class that is mapped from the key class.
  // This is only set after a full internal plugin can be verified.
  // Mappings for both directions are stored
  private final ConcurrentHashMap<Class<?>, MethodMap> _externalByInternal;
  private final ConcurrentHashMap<Class<?>, MethodMap> _internalByExternal;
  private final ExternalClassIdentifier _externalClassIdentifier;

  public PluginInterfaceConverter(ExternalClassIdentifier externalClassIdentifier)
  {
    _externalByInternal = new ConcurrentHashMap<Class<?>, MethodMap>();
    _internalByExternal = new ConcurrentHashMap<Class<?>, MethodMap>();
    _externalClassIdentifier = externalClassIdentifier;
  }

  /*
    Returns externally mapped method of the internal method
   */
  public Method getExternalMethod(Method internalMethod)
  {
    // first level: _externalByInternal.get(internalClass);
    MethodMap internalByExternalMethods = getExternalMethodMap(internalMethod.getDeclaringClass());
    // second level: lookup of the internal method
    return internalByExternalMethods.get(internalMethod);
  }

  /*
      Returns internally mapped method of the external method
     */
  public Method getInternalMethod(Method externalMethod)
  {
    // first level: _internalByExternal.get(externalClass);
    MethodMap externalByInternalMethods = getInternalMethodMap(externalMethod.getDeclaringClass());
    // second level: lookup of the external method
    return externalByInternalMethods.get(externalMethod);
  }

  /*
    Returns externally mapped interface class of the internal interface class
   */
  public Class getExternalInterface(Class internalInterface)
  {
    // Converts and caches the mapping on first use; throws IllegalArgumentException if the
    // interface cannot be converted.
    return getExternalMethodMap(internalInterface).getMappedClass();
  }

  /*
    Returns internally mapped interface class of the external interface class
   */
  public Class getInternalInterface(Class externalInterface)
  {
    // This direction is never built lazily. It exists only after the internal counterpart was
    // converted; otherwise this throws IllegalStateException.
    return getInternalMethodMap(externalInterface).getMappedClass();
  }

  /*
      Create a proxy for the internal plugin interface that calls through to the external plugin object converting the parameters
      and return values.
      @param internalInterface the internal interface we are wrapping
      @param externalPlugin the external plugin object that contains the implementation
      @param beanConverter the entity converter to help with arrays, collections

      @return the proxy object of type internalInterface
     */
  public <T extends InternalPlugin> T getInternalProxy(Class<T> internalInterface, Object externalPlugin, ExternalClassConverter beanConverter, CallBoundary boundary)
  {
    // Wrap the external plugin object with the call converter - it is a internal interface over an external plugin.
    PluginCallConverter handler = new PluginCallConverter(externalPlugin, true, boundary, beanConverter, this);
    // The proxy lives in the internal interface's class loader. The flag true marks an internal
    // interface calling an external object.
    return internalInterface.cast(Proxy.newProxyInstance(internalInterface.getClassLoader(), new Class[]{internalInterface}, handler));
  }

  /*
     Create a proxy that represents the external plugin interface that wraps an internal plugin to translate calls between the external interface and the
     internal plugin.
     @return the proxy object of type externalInterface that contains the implementation
     */
  public Object getExternalProxy(Class externalInterface, Object internalPlugin, ExternalClassConverter beanConverter, CallBoundary boundary)
  {
    // The flag false marks an external interface calling into an internal plugin.
    PluginCallConverter handler = new PluginCallConverter(internalPlugin, false, boundary, beanConverter, this);
    return Proxy.newProxyInstance(externalInterface.getClassLoader(), new Class[]{externalInterface}, handler);
  }

  private MethodMap getInternalMethodMap(Class externalInterface)
  {
    MethodMap internal = _internalByExternal.get(externalInterface);
    if (internal == null)
    {
      throw new IllegalStateException("No mapping found for " + externalInterface);
    }
    return internal;
  }

  /**
   * Super interfaces that extend InternalPlugin are converted first, so their failures surface
   * before this interface is tried. Concurrent first calls may each convert; the later put
   * replaces an equivalent mapping.
   */
  private MethodMap getExternalMethodMap(Class<?> internalInterface)
  {
    MethodMap external = _externalByInternal.get(internalInterface);
    if (external == null)
    {
      for (Class superInterface : internalInterface.getInterfaces())
      {
        if (InternalPlugin.class.isAssignableFrom(superInterface))
        {
          getExternalInterface(superInterface); // ensure we were able to convert the super interface
        }
      }

      List<String> errors = new ArrayList<String>();
      convert(internalInterface, errors);
      if (!errors.isEmpty())
      {
        throw new IllegalArgumentException(buildErrorMsg(internalInterface, errors));
      }

      // this will always succeed after calling convert
      external = _externalByInternal.get(internalInterface);
    }

    return external;
  }

  /**
   * Every public method, inherited ones included, is matched by name and converted parameter
   * types; return types are not compared. Errors accumulate, and nothing is cached unless all
   * methods map, so a partial mapping is never visible.
   */
  Class convert(Class internalInterface, List<String> errors)
  {
    Class externalInterface = convertInternalClass(internalInterface, errors);

    Method[] internalMethods = internalInterface.getMethods();
    Method[] externalMethods = new Method[internalMethods.length];

    // If the external class could not be found, method matching is skipped, since it needs that
    // class.
    if (errors.isEmpty())
    {
      for (int i = 0; i < internalMethods.length; i++)
      {
        externalMethods[i] = convertInternalPluginMethod(internalInterface, internalMethods[i], externalInterface, errors);
      }
    }

    if (errors.isEmpty())
    {
      MethodMap internalByExternalMethodMap = new MethodMap(internalInterface);
      MethodMap externalByInternalMethodMap = new MethodMap(externalInterface);
      for (int i = 0; i < internalMethods.length; i++)
      {
        internalByExternalMethodMap.put(externalMethods[i], internalMethods[i]);
        externalByInternalMethodMap.put(internalMethods[i], externalMethods[i]);
      }

      // The reverse map is stored first, so any reader that finds the forward map can also find
      // the reverse one.
      _internalByExternal.put(externalInterface, internalByExternalMethodMap);
      _externalByInternal.put(internalInterface, externalByInternalMethodMap);
    }

    return externalInterface;
  }

  Class<?> convertInternalClass(Class<?> internalClass, List<String> errors)
  {
    IType internalType = TypeSystem.get(internalClass);
    // A null result means there is no external counterpart. It is recorded as an error and
    // conversion continues, so all problems are reported together.
    Class<?> externalClass = _externalClassIdentifier.getExternalClass(internalType);
    if (externalClass == null)
    {
      errors.add("Could not determine external class for type " + internalType);
    }
    return externalClass;
  }

  Method convertInternalPluginMethod(Class internalInterface, Method internalMethod, Class externalInterface, List<String> errors)
  {
    Class[] paramTypes = internalMethod.getParameterTypes();
    Class[] extParamTypes = new Class[paramTypes.length];
    for (int j = 0; j < paramTypes.length; j++)
    {
      extParamTypes[j] = convertInternalClass(paramTypes[j], errors);
    }

    Method externalMethod = null;
    try
    {
      externalMethod = externalInterface.getMethod(internalMethod.getName(), extParamTypes);
    }
    catch (NoSuchMethodException e2)
    {
      errors.add(ClassUtil.getNameNoPackage(internalInterface) + ": " + internalMethod.getName() + " with same parameters does not exist on " + externalInterface.getName());
    }

    return externalMethod;
  }

  private String buildErrorMsg(Class internalInterface, List<String> errors)
  {
    StringBuffer buf = new StringBuffer();
    // Each collected error follows "Reasons:" on its own line.
    buf.append("Cannot convert the internal plugin interface ").append(internalInterface).append(" to an external interface. " + "Reasons:");
    for (String errMsg : errors)
    {
      buf.append("\n");
      buf.append(errMsg);
    }
    return buf.toString();
  }

}
