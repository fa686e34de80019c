/*
 * Describes a non-static "clone" method with no parameters on an effective-dated entity type. It
 * declares the owning type as its return type. It is also its own call handler, which returns the
 * bean's untyped clone.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.effdate.EffDated;

import gw.entity.IEntityType;
import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IExceptionInfo;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.SimpleParameterInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class EffDatedCloneMethodInfo extends BaseFeatureInfo implements IMethodInfo, IMethodCallHandler
{

  private static final String METHOD_NAME = "clone";
  /**
   * Created empty on first request and the same array is returned afterwards.
   */
  private SimpleParameterInfo[] _parameters;
  /**
   * Created empty on first request; every call returns that same list instance.
   */
  private ArrayList<IExceptionInfo> _exceptions;


  public EffDatedCloneMethodInfo( IEntityType ownersType )
  {
    super( ownersType );
  }

  @Override
  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations()
  {
    return Collections.emptyMap();
  }

  @Override
  public boolean isStatic()
  {
    return false;
  }

  public String getName()
  {
    return METHOD_NAME;
  }

  @Override
  public IParameterInfo[] getParameters()
  {
    if( _parameters == null )
    {
      _parameters = new SimpleParameterInfo[0];
    }

    return _parameters;
  }

  @Override
  public IType getReturnType()
  {
    // The owning entity type is the declared return type, so callers see the clone typed as the
    // entity even though cloneUntyped returns EffDated.
    return getOwnersType();
  }

  @Override
  public IMethodCallHandler getCallHandler()
  {
    return this;
  }

  @Override
  public String getReturnDescription()
  {
    return "Returns a clone of this Windowed mode bean";
  }

  @Override
  public List<IExceptionInfo> getExceptions()
  {
    if( _exceptions == null )
    {
      _exceptions = new ArrayList<IExceptionInfo>();
    }
    return _exceptions;
  }

  @Override
  public Object handleCall( Object ctx, Object... args )
  {
    // The context must be an EffDated bean, otherwise the cast throws ClassCastException.
    EffDated toBeCloned = (EffDated)ctx;
    EffDated retVal = toBeCloned.cloneUntyped();

    return retVal;
  }
}
