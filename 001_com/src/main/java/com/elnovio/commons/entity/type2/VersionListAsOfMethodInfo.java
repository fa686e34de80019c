/*
 * Exposes a method named AsOf on a version-list type to the Guidewire type system, backed by
 * EffDatedVersionList.getVersionAsOf(Date) through Java reflection. getHandlerMethod resolves that
 * Java method on first use and caches it. Parameters and exceptions are then derived from it on
 * first request and also cached. The declared return type is the owning entity type passed to the
 * constructor, not the Java return type. The object is its own call handler, so handleCall invokes
 * the reflected method on the context object and rethrows reflection failures unchecked.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.effdate.EffDatedVersionList;
import com.elnovio.commons.entity.type.IVersionListType;

import gw.entity.IEntityType;
import gw.lang.javadoc.IDocRef;
import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.SimpleParameterInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaExceptionInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * IMethodInfo for the asOf method for a VersionList.
 */
class VersionListAsOfMethodInfo extends BaseFeatureInfo implements IMethodInfo, IMethodCallHandler
{
  /**
   * Reported by getReturnType, so AsOf on a version list is typed as the owner entity rather than
   * as the Object-level Java return type.
   */
  private IEntityType _ownersType;
  private static final String AS_OF_METHOD_NAME = "AsOf";
  /**
   * Null until getParameters first runs; after that the same array is returned on every call.
   */
  private SimpleParameterInfo[] _parameters;
  private Method _method;

  /**
   * Null until getExceptions first runs, then holds one JavaExceptionInfo per declared throws
   * type.
   */
  private ArrayList<IExceptionInfo> _exceptions;

  public VersionListAsOfMethodInfo(IVersionListType intrType, IEntityType ownersType)
  {
    // The version-list type becomes this feature's container, so the method is reported as
    // belonging to it.
    super(intrType);

    _ownersType = ownersType;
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
    return AS_OF_METHOD_NAME;
  }

  public IParameterInfo[] getParameters()
  {
    if(_parameters == null)
    {
      // Parameter types come from the reflected Java method, not from this class, so they follow
      // getVersionAsOf's signature.
      Class<?>[] javaParams = getHandlerMethod().getParameterTypes();
      _parameters = new SimpleParameterInfo[javaParams.length];
      for (int i = 0; i < javaParams.length; i++)
      {
        Class<?> javaParam = javaParams[i];
        // Each Java class is mapped to its IType with its position kept. For getVersionAsOf(Date)
        // this gives one parameter at index 0, typed as the Date type.
        _parameters[i] = new SimpleParameterInfo(this, TypeSystem.get(javaParam), i);
      }
    }
    return _parameters;
  }

  public IType getReturnType()
  {
    return _ownersType;
  }


  public IMethodCallHandler getCallHandler()
  {
    return this;
  }

  public String getReturnDescription()
  {
    return "Returns a Windowed mode bean of the appropriate type at the given date";
  }

  public List<IExceptionInfo> getExceptions()
  {
    if (_exceptions == null)
    {
      _exceptions = new ArrayList<IExceptionInfo>();
      // Built from the Java throws clause; if the method declares none, the cached list is empty.
      Class<?>[] javaExceptions = getHandlerMethod().getExceptionTypes();
      for (Class<?> javaException : javaExceptions)
      {
        JavaExceptionInfo exceptionInfo = new JavaExceptionInfo(this, (Class) javaException, (IDocRef) null);
        _exceptions.add(exceptionInfo);
      }
    }
    return _exceptions;
  }

  public Object handleCall(Object ctx, Object... args)
  {
    try
    {
      // ctx is the receiver and must be an EffDatedVersionList instance; args must match
      // getVersionAsOf's single Date parameter. A mismatch raises IllegalArgumentException from
      // reflection, which is not caught here.
      Object retVal = getHandlerMethod().invoke(ctx, args);
      return retVal;
    }
    catch (IllegalAccessException e)
    {
      throw new RuntimeException(e);
    }
    catch (InvocationTargetException e)
    {
      // The exception thrown inside getVersionAsOf arrives wrapped in InvocationTargetException
      // and is wrapped again, so callers find the real cause two levels down.
      throw new RuntimeException(e);
    }
  }

  private Method getHandlerMethod()
  {
    if (_method == null)
    {
      try
      {
        // getMethod finds only public methods, including inherited ones, matching the exact
        // parameter type Date.
        _method = EffDatedVersionList.class.getMethod("getVersionAsOf", Date.class);
      }
      catch (NoSuchMethodException e)
      {
        // Rethrown unchecked, so any caller of getParameters, getExceptions or handleCall fails if
        // the method cannot be found.
        throw new RuntimeException(e.getMessage(), e);
      }
    }
    return _method;
  }
}
