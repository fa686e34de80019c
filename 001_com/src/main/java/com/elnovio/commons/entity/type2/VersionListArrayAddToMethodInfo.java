/*
 * Describes a scripted method named addTo plus an array name on a version list type, taking one
 * bean of the array's component entity type and returning void. Each call is forwarded
 * reflectively to EffDatedVersionList.addToArray. The call handler prepends this object's array
 * property info to the script argument, so one Java method serves every array. The name, parameter
 * list, exception list and Java Method are each computed on first use and cached.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.effdate.EffDated;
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
import java.util.List;
import java.util.Map;

/**
 * The addTo method of an EffDatedVersionList: adds the given bean to the named array.
 */
class VersionListArrayAddToMethodInfo extends BaseFeatureInfo
    implements IMethodInfo, IMethodCallHandler
{
  /**
   * Prefixed to the array's name; an array named Drivers gives the method name "addToDrivers".
   */
  private static final String ADDTO_PREFIX = "addTo";

  private SimpleParameterInfo[] _parameters;
  private Method _method;
  private ArrayList<IExceptionInfo> _exceptions;
  private IArrayPropertyInfo _arrayPropInfo;
  private String _name;

  public VersionListArrayAddToMethodInfo( IVersionListType intrType, IArrayPropertyInfo arrayPropInfo )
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
      _name = ADDTO_PREFIX + _arrayPropInfo.getName();
    }
    return _name;
  }

  public IParameterInfo[] getParameters()
  {
    if( _parameters == null )
    {
      _parameters = new SimpleParameterInfo[1];
      // The script sees one parameter, at position 0, typed as the array's component entity. The
      // array property info needed by the two-argument Java method is added in handleCall.
      _parameters[0] = new SimpleParameterInfo( this, _arrayPropInfo.getComponentEntityType(), 0 );
    }
    return _parameters;
  }

  public IType getReturnType()
  {
    return IJavaType.pVOID;
  }

  public IMethodCallHandler getCallHandler()
  {
    return this;
  }

  public String getReturnDescription()
  {
    return "Adds the given bean to the named array";
  }

  /**
   * Built once from the throws clause of addToArray, so the declared exceptions follow the Java
   * method's signature.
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
   * args must hold at least one element, the bean to add. realArgs puts the array property info
   * first to match addToArray(IArrayPropertyInfo, EffDated).
   */
  public Object handleCall( Object ctx, Object... args )
  {
    try
    {
      Object[] realArgs = new Object[2];
      realArgs[0] = _arrayPropInfo;
      realArgs[1] = args[0];
      // addToArray is invoked on ctx, the version list; for a void method, Method.invoke returns
      // null.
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
   * Package-private, unlike the other accessors. The lookup is by exact parameter types and is
   * cached after the first success; a missing method becomes a RuntimeException.
   */
  Method getHandlerMethod()
  {
    if( _method == null )
    {
      try
      {
        _method = EffDatedVersionList.class.getMethod( "addToArray", IArrayPropertyInfo.class, EffDated.class );
      }
      catch( NoSuchMethodException e )
      {
        throw new RuntimeException( e.getMessage(), e );
      }
    }
    return _method;
  }
}
