/*
 * Finds the Java getter and setter for an entity property declared on a delegate, and substitutes
 * the same-named method of the context object's own class when that object is not an instance of
 * the delegate method's declaring class. The constructor looks up the delegate getter and setter
 * once. Per-class substitutes are computed on first use and kept in a concurrent map keyed by the
 * runtime class. Dynamic reads and writes skip methods entirely and look up the property by name
 * on the bean's own type.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.Bean;

import gw.entity.IEntityPropertyInfo;
import gw.lang.reflect.IType;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

class DelegateEntityPropertyAccessor extends EntityPropertyAccessorBase
{
  private final Method _javaGetter;
  private final Method _javaSetter;
  /**
   * Left null when neither getter nor setter exists; loadRealMethod is only reached with a
   * non-null delegate method, so at least one of them exists whenever the map is read.
   */
  private final ConcurrentHashMap<Class<?>, GetterSetterPair> _realMethodsByImplementingClass;

  public DelegateEntityPropertyAccessor( IEntityPropInfoInternal prop )
  {
    super(prop);
    _javaGetter = getGetterIfExists();
    _javaSetter = getSetterIfExists();
    _realMethodsByImplementingClass =
        (_javaGetter == null && _javaSetter == null) ? null : new ConcurrentHashMap<Class<?>, GetterSetterPair>();
  }

  @Override
  protected Method getJavaGetter( Object ctx )
  {
    return getRealMethod( ctx, _javaGetter );
  }

  @Override
  protected Method getJavaSetter( Object ctx )
  {
    return getRealMethod( ctx, _javaSetter );
  }

  @Override
  protected Object getValueDynamically( Object ctx )
  {
    return ( (Bean)ctx ).getFieldValue( getRealProperty( (Bean)ctx ), true );
  }

  @Override
  protected void setValueDynamically( Object ctx, Object value )
  {
    ( (Bean)ctx ).setFieldValue( getRealProperty( (Bean)ctx ), value );
  }

  private Method getRealMethod( Object ctx, Method delegateMethod )
  {
    final Method method;

    if( delegateMethod != null )
    {
      // Fast path: the context already implements the declaring class, so the delegate method can
      // be invoked on it directly and nothing is cached.
      if( delegateMethod.getDeclaringClass().isInstance( ctx ) )
      {
        method = delegateMethod;
      }
      else
      {
        method = loadRealMethod( ctx, delegateMethod );
      }
    }
    else
    {
      method = null;
    }
    return method;
  }

  /**
   * The property is looked up by the same name on the bean's intrinsic type, so the implementing
   * type's property info is used instead of the delegate's.
   */
  private IEntityPropertyInfo getRealProperty( Bean ctx )
  {
    IType type = ctx.getIntrinsicType();
    return (IEntityPropertyInfo)type.getTypeInfo().getProperty( getProperty().getName() );
  }

  private Method loadRealMethod( Object ctx, Method delegateMethod )
  {
    Class<?> implClass = ctx.getClass();
    GetterSetterPair methodPair = _realMethodsByImplementingClass.get( implClass );
    if( methodPair == null )
    {
      // Getter and setter are resolved together on the first miss, so one cache entry serves both
      // later calls; a method the class lacks is stored as null. Two threads missing at once both
      // compute the pair, and the later put replaces the earlier.
      Method realGetter = _javaGetter != null ? getMethodIfExists( implClass, _javaGetter.getName(), _javaGetter.getParameterTypes() ) : null;
      Method realSetter = _javaSetter != null ? getMethodIfExists( implClass, _javaSetter.getName(), _javaSetter.getParameterTypes() ) : null;
      methodPair = new GetterSetterPair( realGetter, realSetter );
      _realMethodsByImplementingClass.put( implClass, methodPair );
    }
    // Identity comparison against _javaGetter decides which half of the cached pair to return.
    return delegateMethod == _javaGetter ? methodPair.getJavaGetter() : methodPair.getJavaSetter();
  }

  private static class GetterSetterPair
  {
    private final Method _getter;
    private final Method _setter;

    GetterSetterPair( Method getter, Method setter )
    {
      _getter = getter;
      _setter = setter;
    }

    Method getJavaGetter()
    {
      return _getter;
    }

    Method getJavaSetter()
    {
      return _setter;
    }

  }

}
