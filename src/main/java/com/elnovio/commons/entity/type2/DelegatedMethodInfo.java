/*
 * Method info on an entity type that mirrors a delegate interface's method. Metadata calls are
 * forwarded to the delegated method info. Calls are redirected to the bean's delegate
 * implementation object. The implementation's matching method is found once, by display name and
 * parameter types, and its call handler is cached for every later call.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.Bean;

import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;

import java.util.List;
import java.util.Map;

class DelegatedMethodInfo extends BaseFeatureInfo implements IMethodInfo, IMethodCallHandler
{
  private IMethodInfo _delegatedMethod;
  private IType _delegateType;
  /**
   * Filled from the first implementation object seen and reused afterwards, whatever class later
   * implementations have; the field is not synchronized.
   */
  private IMethodCallHandler _methodHandler;

  public DelegatedMethodInfo( IType intrType, IMethodInfo delegatedMethod, IType delegateType )
  {
    super( intrType );
    _delegatedMethod = delegatedMethod;
    _delegateType = delegateType;
  }

  @Override
  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations()
  {
    return _delegatedMethod.getDeclaredAnnotations();
  }

  @Override
  public boolean isStatic()
  {
    return _delegatedMethod.isStatic();
  }

  @Override
  public String getName()
  {
    return _delegatedMethod.getName();
  }

  @Override
  public String getDisplayName()
  {
    return _delegatedMethod.getDisplayName();
  }

  @Override
  public IParameterInfo[] getParameters()
  {
    return _delegatedMethod.getParameters();
  }

  @Override
  public IType getReturnType()
  {
    return _delegatedMethod.getReturnType();
  }

  @Override
  public IMethodCallHandler getCallHandler()
  {
    return this;
  }

  @Override
  public String getReturnDescription()
  {
    return _delegatedMethod.getReturnDescription();
  }

  @Override
  public List<IExceptionInfo> getExceptions()
  {
    return _delegatedMethod.getExceptions();
  }

  @Override
  public Object handleCall( Object ctx, Object... args )
  {
    Bean bean = (Bean)ctx;
    // The bean supplies the object implementing _delegateType, and that object, not the bean, is
    // passed as the call target.
    Object delegateImpl = bean.getDelegateImplForGosuIFace( _delegateType );

    IMethodCallHandler implCallHandler = getCallHandlerForImpl( delegateImpl );
    return implCallHandler.handleCall( delegateImpl, args );
  }

  private IMethodCallHandler getCallHandlerForImpl( Object delegateImpl )
  {
    if( _methodHandler == null )
    {
      IType delegateIntrinsicType = TypeSystem.getFromObject( delegateImpl );
      IParameterInfo [] params = getParameters();
      // Parameter types are collected in order to pick the exact overload; a (String, int) method
      // gives [String, int].
      IType [] paramTypes = new IType[params.length];
      for( int i = 0; i < params.length; i++)
      {
        IParameterInfo param = params[i];
        paramTypes[i] = param.getFeatureType();
      }

      // Looked up by display name rather than getName, on the implementation's runtime type.
      IMethodInfo methodInfo = ITypeInfo.FIND.method( delegateIntrinsicType.getTypeInfo().getMethods(), getDisplayName(), paramTypes );
      _methodHandler = methodInfo.getCallHandler();
    }
    return _methodHandler;
  }
}
