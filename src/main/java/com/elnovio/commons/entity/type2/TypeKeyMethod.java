/*
 * Exposes a Java reflection Method as a method of a typelist type, so that it can be described and
 * called through the IMethodInfo interface. The constructor converts the Java return and parameter
 * classes to ITypes once, and the getters then hand back those stored results. Calls go through a
 * handler that invokes the Method reflectively on the context object. The method is reported as a
 * public, non-static, scriptable member with no annotations or declared exceptions, and every name
 * and description is the Java method name.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.ITypeList;
import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IScriptabilityModifier;
import gw.lang.reflect.IType;
import gw.lang.reflect.SimpleParameterInfo;
import gw.lang.reflect.TypeSystem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class TypeKeyMethod extends BaseFeatureInfo implements IMethodInfo
{
  private ITypeList _type;
  private Method _method;
  private IType _returnType;
  private IParameterInfo[] _parameterInfos;

  /**
   * Resolves all types eagerly, so getParameters and getReturnType return the same instances on
   * each call. For a method taking (String, int), two SimpleParameterInfo entries with positions 0
   * and 1 and no names are built.
   */
  public TypeKeyMethod( ITypeList type, Method method )
  {
    super( type );
    _type = type;
    _method = method;
    _returnType = TypeSystem.get( _method.getReturnType() );
    Class[] parameterTypes = _method.getParameterTypes();
    _parameterInfos = new IParameterInfo[parameterTypes.length];
    for( int i = 0; i < parameterTypes.length; i++ )
    {
      IType parameterType = TypeSystem.get( parameterTypes[i] );
      _parameterInfos[i] = new SimpleParameterInfo( null, parameterType, i );
    }
  }

  public IParameterInfo[] getParameters()
  {
    return _parameterInfos;
  }

  public IType getReturnType()
  {
    return _returnType;
  }

  /**
   * Each call builds a new handler, which passes ctx as the receiver and args as the Java
   * arguments.
   */
  public IMethodCallHandler getCallHandler()
  {
    return new IMethodCallHandler()
    {
      public Object handleCall( Object ctx, Object... args )
      {
        try
        {
          return _method.invoke( ctx, args );
        }
        catch( IllegalAccessException e )
        {
          // Reflective failures are turned into unchecked exceptions.
          throw new RuntimeException( e );
        }
        catch( InvocationTargetException e )
        {
          // An exception thrown by the target method reaches the caller nested twice: first inside
          // the InvocationTargetException, then inside the RuntimeException.
          throw new RuntimeException( e );
        }
      }
    };
  }

  public String getReturnDescription()
  {
    return "";
  }

  public List<IExceptionInfo> getExceptions()
  {
    return Collections.emptyList();
  }

  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations()
  {
    return Collections.emptyMap();
  }

  /**
   * The container is the owning typelist's type info, and the owner is the typelist itself.
   */
  @Override
  public IFeatureInfo getContainer()
  {
    return _type.getTypeInfo();
  }

  @Override
  public IType getOwnersType()
  {
    return _type;
  }

  @Override
  public boolean isVisible( IScriptabilityModifier constraint )
  {
    return true;
  }

  @Override
  public boolean isScriptable()
  {
    return true;
  }

  public boolean isHidden()
  {
    return false;
  }

  /**
   * isStatic is fixed to false, so callers pass an instance as ctx whatever the Method's own
   * modifiers are.
   */
  @Override
  public boolean isStatic()
  {
    return false;
  }

  public boolean isPrivate()
  {
    return false;
  }

  public boolean isInternal()
  {
    return false;
  }

  public boolean isProtected()
  {
    return false;
  }

  @Override
  public boolean isPublic()
  {
    return true;
  }

  @Override
  public boolean isAbstract()
  {
    return false;
  }

  public boolean isFinal()
  {
    return false;
  }

  @Override
  public boolean isDeprecated()
  {
    return false;
  }

  @Override
  public String getDeprecatedReason()
  {
    return null;
  }

  /**
   * getName, getDisplayName, getShortDescription and getDescription all return the Java method
   * name.
   */
  @Override
  public String getName()
  {
    return _method.getName();
  }

  @Override
  public String getDisplayName()
  {
    return _method.getName();
  }

  public String getShortDescription()
  {
    return _method.getName();
  }

  @Override
  public String getDescription()
  {
    return _method.getName();
  }

  public Map<IType, List<IAnnotationInfo>> getAnnotations()
  {
    return Collections.emptyMap();
  }

  @Override
  public List<IAnnotationInfo> getAnnotation( IType type )
  {
    return Collections.emptyList();
  }

  @Override
  public boolean hasAnnotation( IType type )
  {
    return false;
  }
}
