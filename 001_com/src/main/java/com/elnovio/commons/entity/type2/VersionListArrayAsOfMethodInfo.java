/*
 * Describes a scripted method, named after an array with "AsOf" appended, on a version list type.
 * It takes one Date and returns a List of the array's component entity type. Calls are forwarded
 * reflectively to EffDatedVersionList.getArrayAsOf, with this object's array property info placed
 * before the date, so one Java method serves every array. The name, parameters, return type,
 * exceptions and Java Method are computed on first use and cached in fields.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.effdate.EffDatedVersionList;
import com.elnovio.commons.entity.type.IVersionListType;

import gw.entity.IArrayPropertyInfo;
import gw.lang.javadoc.IDocRef;
import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.SimpleParameterInfo;
import gw.lang.reflect.java.IJavaType;
import gw.lang.reflect.java.JavaExceptionInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Add a method to an EffDatedVersionList to return the array contents at the given date.
 */
class VersionListArrayAsOfMethodInfo extends BaseFeatureInfo
    implements IMethodInfo, IMethodCallHandler
{
  /**
   * Appended to the array's name, so an array Drivers gives the method "DriversAsOf".
   */
  private static final String AS_OF_METHOD_NAME = "AsOf";

  private SimpleParameterInfo[] _parameters;
  private IType _returnType;
  private Method _method;
  private ArrayList<IExceptionInfo> _exceptions;
  private IArrayPropertyInfo _arrayPropInfo;
  private String _name;

  public VersionListArrayAsOfMethodInfo( IVersionListType intrType, IArrayPropertyInfo arrayPropInfo )
  {
    super( intrType );
    _arrayPropInfo = arrayPropInfo;
  }

  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations()
  {
    return Collections.emptyMap();
  }

  public boolean isStatic()
  {
    return false;
  }

  public String getName()
  {
    if( _name == null )
    {
      _name = _arrayPropInfo.getName() + AS_OF_METHOD_NAME;
    }
    return _name;
  }

  public IParameterInfo[] getParameters()
  {
    if( _parameters == null )
    {
      _parameters = new SimpleParameterInfo[1];
      // Scripts see only the date; the array property info is supplied inside handleCall.
      _parameters[0] = new SimpleParameterInfo( this, IJavaType.DATE, 0 );
    }
    return _parameters;
  }

  public IType getReturnType()
  {
    if( _returnType == null )
    {
      // Built once; for an array of Frob entities the return type is List<Frob>.
      _returnType = IJavaType.LIST.getParameterizedType( new IType[]{ _arrayPropInfo.getComponentEntityType() } );
    }
    return _returnType;
  }

  public IMethodCallHandler getCallHandler()
  {
    return this;
  }

  public String getReturnDescription()
  {
    return "Returns contents of the array as Windowed mode beans of the appropriate type at the given date";
  }

  /**
   * Mirrors the throws clause of getArrayAsOf and is built once on first request.
   */
  public List<IExceptionInfo> getExceptions()
  {
    if( _exceptions == null )
    {
      _exceptions = new ArrayList<IExceptionInfo>();
      Class<?>[] javaExceptions = getHandlerMethod().getExceptionTypes();
      for( Class<?> javaException : javaExceptions )
      {
        JavaExceptionInfo exceptionInfo = new JavaExceptionInfo( this, javaException, (IDocRef) null );
        _exceptions.add( exceptionInfo );
      }
    }
    return _exceptions;
  }

  /**
   * args[0] must be the Date. It becomes the second Java argument, after the array property info,
   * matching getArrayAsOf(IArrayPropertyInfo, Date).
   */
  public Object handleCall( Object ctx, Object... args )
  {
    try
    {
      Object[] realArgs = new Object[2];
      realArgs[0] = _arrayPropInfo;
      realArgs[1] = args[0];
      Object retVal = getHandlerMethod().invoke( ctx, realArgs );
      return retVal;
    }
    catch( IllegalAccessException e )
    {
      throw new RuntimeException( e );
    }
    catch( InvocationTargetException e )
    {
      throw new RuntimeException( e );
    }
  }

  /**
   * The Java method is looked up by exact parameter types and cached; a missing method is rethrown
   * as a RuntimeException.
   */
  private Method getHandlerMethod()
  {
    if( _method == null )
    {
      try
      {
        _method = EffDatedVersionList.class.getMethod( "getArrayAsOf", IArrayPropertyInfo.class, Date.class );
      }
      catch( NoSuchMethodException e )
      {
        throw new RuntimeException( e.getMessage(), e );
      }
    }
    return _method;
  }
}
