/*
 * Maps element classes to config classes and creates element instances, caching reflective lookups
 * in static maps. createPCFElement resolves the element's backing class, finds its public
 * single-config constructor through a per-class cache and invokes it with the config in the first
 * argument slot. The config-class lookup serves only to enrich error messages when loading or
 * construction fails. getTypeUsesMap separately builds the type-uses map for the current code
 * package.
 */
package com.elnovio.pl.web.config;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.locale.DisplayKey;
import gw.lang.parser.ITypeUsesMap;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaClassInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PCFClassMapImpl {

  private PCFClassMapImpl() {}

  /**
   * Cached in static fields; for example, code package a.b yields a copy of the default map with
   * DisplayKey as a special use and a.b.* as a default use, and a later switch to c.d builds a
   * fresh copy.
   */
  public static ITypeUsesMap getTypeUsesMap() {
    String pkg = PLDependencies.getPCFService().getCodePackage();
    if ( _typeUsesMap == null || !pkg.equals( _codePackage ) ) {
      _typeUsesMap = TypeSystem.getDefaultTypeUsesMap().copy();
      _typeUsesMap.addToSpecialTypeUses( DisplayKey.class.getName() );
      _typeUsesMap.addToDefaultTypeUses( pkg + ".*" );
      _codePackage = pkg;
    }
    return _typeUsesMap;
  }

  /**
   * Keyed by element class name; holds the config class found by getCompiledElementClass.
   */
  private static Map<String, Class> COMPILED_ELEMENT_CLASSES = new ConcurrentHashMap<>();
  private static ITypeUsesMap _typeUsesMap;
  private static String _codePackage;

  private static Class getConfigClassFromElementClass( IJavaClassInfo pcfElementClass )
  {
    return getCompiledElementClass( pcfElementClass );
  }

  private static Class getCompiledElementClass( final IJavaClassInfo elementClass )
  {
    // ConcurrentHashMap stores nothing when the function returns null, so a class without a config
    // is searched again on every call.
    return COMPILED_ELEMENT_CLASSES.computeIfAbsent(
      elementClass.getName(), className -> {
        Class compiledElementClass = null;
        // Walks from the element class up its superclasses, stopping before PCFElement itself or
        // at the top; for x.MyWidget it tries x.MyWidgetConfig, then the superclass name plus
        // Config, and so on.
        for( IJavaClassInfo classToTry = elementClass;
             classToTry != null && !classToTry.equals( TypeSystem.getJavaClassInfo( PCFElement.class, TypeSystem.getJreModule() ) );
             classToTry = classToTry.getSuperclass() ) {
          try {
            compiledElementClass = Class.forName( classToTry.getName() + "Config" );
          }
          catch( ClassNotFoundException e ) {
            // ignore - try the superclass next
          }
          // A class with a matching name is accepted only if it extends PCFElementConfig;
          // otherwise the walk continues.
          if( compiledElementClass != null && PCFElementConfig.class.isAssignableFrom( compiledElementClass ) ) {
            break;
          }
          // Reset so a rejected class is not returned when the loop ends without a match.
          compiledElementClass = null;
        }
        return compiledElementClass;
      });
  }


  /// PCFElement creation

  private static Map<Class, Constructor> PCF_ELEMENT_CONSTRUCTORS = new ConcurrentHashMap<>();

  /**
   * The argument array is changed in place: slot 0 is overwritten with config, and because the
   * chosen constructor takes exactly one parameter, an array of any other length makes newInstance
   * fail, which surfaces as PCFElementCreationException.
   */
  public static PCFElement createPCFElement( IJavaClassInfo elementClass, PCFElementConfig config, Object[] constructorArgArray )
  {
    assert elementClass != null : "Element class not set for config object " + config.getClass() + "(id = " + config.getId() + ").  Did you forget to set it?";
    Class backingClass = elementClass.getBackingClass();
    // Falls back to loading by name through this class's loader without running static
    // initializers.
    if( backingClass == null ) {
      try {
        backingClass = Class.forName( elementClass.getName(), false, PCFClassMapImpl.class.getClassLoader() );
      }
      catch( ClassNotFoundException t ) {
        throw new MissingWidgetClassException( "Could not load PCFElement class " + elementClass.getName() + "\nconfig class: " + config.getClass().getName() + "\nconfig: " + config + "\nPCFClassMap entry: " + getConfigClassFromElementClass( elementClass ), t );
      }
    }
    // Called outside the try, so a missing constructor surfaces as the IllegalStateException
    // itself rather than wrapped.
    Constructor constructor = findPCFElementConstructor( backingClass );
    try {
      constructorArgArray[0] = config;
      //noinspection unchecked
      return (PCFElement)constructor.newInstance( constructorArgArray );
    } catch( Throwable e ) {
      Throwable t = e;
      // Unwraps InvocationTargetException so the reported cause is the exception the constructor
      // itself threw.
      if( t instanceof InvocationTargetException ) {
        t = ((InvocationTargetException)t).getTargetException();
      }
      throw new PCFElementCreationException( "Could not instantiate PCFElement class " + elementClass.getName() + "\nconfig class: " + config.getClass().getName() + "\nconfig: " + config + "\nPCFClassMap entry: " + getConfigClassFromElementClass( elementClass ), t );
    }
  }

  private static Constructor findPCFElementConstructor( Class elementClass )
  {
    if (elementClass == null) { throw new IllegalArgumentException("Cannot find PCF element constructor with no element class."); }
    // Caches per class the first public constructor whose only parameter accepts a
    // PCFElementConfig, in getConstructors order; a throw from the lambda leaves no entry, so the
    // search repeats on the next call.
    return PCF_ELEMENT_CONSTRUCTORS.computeIfAbsent( elementClass, (Class c) -> {
      Constructor[] constructors = c.getConstructors();
      for( Constructor constructor: constructors ) {
        Class[] parameterTypes = constructor.getParameterTypes();
        if( parameterTypes.length == 1 && PCFElementConfig.class.isAssignableFrom( parameterTypes[0] ) ) {
          // found a valid element constructor
          return constructor;
        }
      }
      throw new IllegalStateException( "No appropriate constructor found for element " + c );
    } );
  }

}
