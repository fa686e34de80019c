/*
 * Converts method arguments and return values between internal and external class forms when the
 * method's owning class was loaded by a plugin container that does external conversion. Conversion
 * is skipped when no ExternalClassConverter is registered, when the owner is a Java type whose
 * relative name begins with '_java_', or when no Gosu class loader was found. The shared instance
 * is created lazily on first use.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.external.ExternalClassConverter;
import com.elnovio.pl.system.integration.plugins.PluginContainer;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.util.concurrent.LazyVar;

class GosuToJavaArgConverter
{
  private static final LazyVar<GosuToJavaArgConverter> INSTANCE = new LazyVar<GosuToJavaArgConverter>() {
    @Override
    protected GosuToJavaArgConverter init()
    {
      return new GosuToJavaArgConverter();
    }
  };

  private ClassLoader _classLoader;

  public static GosuToJavaArgConverter instance() {
    return INSTANCE.get();
  }

  private GosuToJavaArgConverter() {
    // Uses the Gosu plugin container as the loader, or null when it is the same loader that loaded
    // GosuPluginContainer, which turns conversion off in isExternal.
    this(getGosuClassLoader());
  }

  GosuToJavaArgConverter (ClassLoader classLoader) {
    _classLoader = classLoader;
  }

  public Object[] convertToExternalIfNecessary(Object[] args, Class[] argTypes, Class methodOwner)
  {
    ExternalClassConverter converter = getConverter();
    if (converter != null && isExternal(methodOwner)) {
      return converter.convertToExternal(args, argTypes);
    }
    else
    {
      return args;
    }
  }

  public Object convertToInternalIfNecessary (Object obj, Class methodOwner)
  {
    ExternalClassConverter converter = getConverter();
    if (converter != null && isExternal(methodOwner))
    {
      // The single value is wrapped in an array for the converter, and the first element of the
      // result is returned.
      return converter.convertToInternal(new Object[] {obj})[0];
    }
    else
    {
      return obj;
    }
  }

  public boolean isExternal(Class methodOwner)  {
    IType owner = TypeSystem.get(methodOwner);
    if( owner instanceof IJavaType && owner.getRelativeName().startsWith("_java_")) {
      return false;
    } else {
      // Both the loader check and the owner's loader type must pass, and the owning container must
      // report that it does external conversion.
      return _classLoader != null && methodOwner.getClassLoader() instanceof PluginContainer && ((PluginContainer) methodOwner.getClassLoader()).doesExternalConversion();
    }
  }

  private ExternalClassConverter getConverter()
  {
    return PLDependencies.getExternalClassConverter();
  }
  private static ClassLoader getGosuClassLoader()
  {
  	ClassLoader gosuClassLoader = GosuPluginContainer.instance();
  	if( gosuClassLoader == GosuPluginContainer.class.getClassLoader() ) {
  		return null;
  	}
  	return gosuClassLoader;
  }
}
