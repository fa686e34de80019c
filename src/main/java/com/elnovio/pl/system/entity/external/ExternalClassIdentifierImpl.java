/*
 * Converts between internal types and external Class objects, caching each result in both
 * directions. getExternalClass unwraps arrays by recursion and strips generics, asks the resolver
 * for a name strategy, then loads the class through the shared plugin class loader.
 * getInternalType runs the reverse path through the resolver and the type system. Every fresh
 * lookup stores its answer in both maps via map, so a later query in either direction is served
 * from the cache. Values are wrapped in ImmutableReference because ConcurrentHashMap does not
 * accept null values, which lets failed lookups be cached as well.
 */
package com.elnovio.pl.system.entity.external;

import com.elnovio.commons.util.ImmutableReference;
import com.elnovio.pl.system.integration.plugins.SharedPluginContainer;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.lang.reflect.Array;
import java.util.concurrent.ConcurrentHashMap;

public class ExternalClassIdentifierImpl implements ExternalClassIdentifier
{
  /**
   * Keyed by internal type name. A reference holding null records that no external class exists,
   * so the resolver is not asked again.
   */
  private final ConcurrentHashMap<String, ImmutableReference<? extends Class<?>>> _externalClassByInternalTypeName =
      new ConcurrentHashMap<>();

  private final ConcurrentHashMap<Class<?>, ImmutableReference<? extends String>> _internalTypeNameByExternalClass =
      new ConcurrentHashMap<>();

  ////////////////////////////////////////////////////////////////////////////
  // Construction

  private final ExternalClassResolver _externalClassResolver;

  public ExternalClassIdentifierImpl()
  {
    this(new ExternalClassResolverImpl());
  }

  /**
   * Lets a different resolver be supplied; the public constructor uses ExternalClassResolverImpl.
   */
  ExternalClassIdentifierImpl(ExternalClassResolver externalClassResolver)
  {
    _externalClassResolver = externalClassResolver;
  }

  ////////////////////////////////////////////////////////////////////////////
  // ExternalClassIdentifier

  @Override
  public Class<?> getExternalClass(IType type)
  {
    Class<?> result;

    if (type.isArray())
    {
      Class<?> componentClass = getExternalClass(type.getComponentType());
      // A zero-length array is created only to obtain its class, for example String gives
      // String[].class. A component with no external class makes the array unmapped too.
      result = componentClass == null ? null : Array.newInstance(componentClass, 0).getClass();
    }
    else
    {
      // Stripping type parameters satisfies the resolver's no-parameterized-type precondition and
      // makes all parameterizations share one cache entry.
      type = TypeSystem.getPureGenericType(type);

      // The get and later put are not atomic. Two threads may both resolve the same type, and the
      // later put replaces the earlier one.
      ImmutableReference<? extends Class<?>> ref = _externalClassByInternalTypeName.get(type.getName());
      if (ref == null)
      {
        ExternalClassName externalClassName = _externalClassResolver.getExternalClassName(type);
        // Invalid strategies are never asked for a name, since their get throws.
        if (externalClassName.isValid())
        {
          result = classForName(externalClassName.get(type));
        }
        else
        {
          result = null;
        }
        // Caches null results too, and also fills the reverse map when a class was found.
        map(type.getName(), result);
      }
      else
      {
        result = ref.get();
      }
    }

    return result;
  }

  @Override
  public String getExternalName(String typeName)
  {
    return _externalClassResolver.getExternalName(typeName);
  }

  @Override
  public IType getInternalType(Class<?> clazz)
  {
    IType result;

    if (clazz.isArray())
    {
      IType componentType = getInternalType(clazz.getComponentType());
      result = componentType == null ? null : componentType.getArrayType();
    }
    else
    {
      String internalTypeName;
      ImmutableReference<? extends String> ref = _internalTypeNameByExternalClass.get(clazz);
      if (ref == null)
      {
        internalTypeName = _externalClassResolver.getInternalTypeName(clazz);
        // Stores the pair even if the name is null; map skips only the null key.
        map(internalTypeName, clazz);
      }
      else
      {
        internalTypeName = ref.get();
      }

      result = internalTypeName == null ? null : typeForName(internalTypeName);
    }

    return result;
  }

  private Class<?> classForName(String name)
  {
    // Primitive names are tried first because Class.forName cannot load primitive types by name
    // such as int.
    IJavaType primitiveType = TypeSystem.getPrimitiveType(name);
    Class<?> result;
    if (primitiveType != null)
    {
      result = primitiveType.getIntrinsicClass();
    }
    else
    {
      try
      {
        // Loads with static initialization through the shared plugin container's class loader.
        result = Class.forName(name, true, SharedPluginContainer.instance());
      }
      catch (ClassNotFoundException e)
      {
        // A missing class becomes null, which the caller then caches as unmapped.
        result = null;
      }
    }
    return result;
  }

  private IType typeForName(String name)
  {
    IType type = TypeSystem.getPrimitiveType(name);
    if (type == null)
    {
      type = TypeSystem.getByFullName(name);
    }
    return type;
  }

  /**
   * Null keys are skipped because ConcurrentHashMap rejects them; a null value is still recorded
   * inside its reference.
   */
  private void map(String internalTypeName, Class<?> externalClass)
  {
    if (internalTypeName != null)
    {
      _externalClassByInternalTypeName.put(internalTypeName, ImmutableReference.get(externalClass));
    }

    if (externalClass != null)
    {
      _internalTypeNameByExternalClass.put(externalClass, ImmutableReference.get(internalTypeName));
    }
  }
}
