/*
 * Base property accessor for entity types. On every read and write it asks the subclass for a Java
 * getter or setter for the given receiver. If one is returned, it is invoked reflectively; if the
 * result is null, the subclass's dynamic get or set runs instead. Helpers look up public accessor
 * methods on the owner entity's concrete interface class, using names built by ClassUtil from the
 * property name.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.util.ClassUtil;

import gw.entity.IEntityPropertyInfo;
import gw.lang.GosuShop;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaBackedType;
import gw.lang.reflect.java.IJavaType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

abstract class EntityPropertyAccessorBase implements IPropertyAccessor
{
  /**
   * The property this accessor serves; its type, name and owner drive the method lookups.
   */
  private final IEntityPropInfoInternal _propInfo;

  protected EntityPropertyAccessorBase( IEntityPropInfoInternal propInfo )
  {
    _propInfo = propInfo;
  }

  @Override
  public Object getValue( Object ctx )
  {
    // The getter is chosen anew on each call, so the path can differ per receiver.
    Method javaGetter = getJavaGetter( ctx );
    Object value;
    if( javaGetter != null )
    {
      value = invokeMethod( javaGetter, ctx );
    }
    else
    {
      value = getValueDynamically( ctx );
    }
    return value;
  }

  @Override
  public void setValue( Object ctx, Object value )
  {
    // As with reads, a null setter from the subclass sends the write down the dynamic path.
    Method javaSetter = getJavaSetter( ctx );
    if( javaSetter != null )
    {
      invokeMethod( javaSetter, ctx, value );
    }
    else
    {
      setValueDynamically( ctx, value );
    }
  }

  protected IEntityPropertyInfo getProperty()
  {
    return _propInfo;
  }

  /**
   * Subclass hooks: returning null from either lookup selects the matching dynamic method.
   */
  protected abstract Method getJavaGetter( Object ctx );
  protected abstract Method getJavaSetter( Object ctx );
  protected abstract Object getValueDynamically( Object ctx );
  protected abstract void setValueDynamically( Object ctx, Object value );

  /**
   * Looks up a no-argument public getter. The name comes from ClassUtil, given Boolean.class when
   * the property type equals IJavaType.BOOLEAN and Object.class otherwise. Returns null when no
   * such method exists.
   */
  protected final Method getGetterIfExists()
  {
    IType propertyType = _propInfo.getFeatureType();
    Class<?> entityInterface = _propInfo.getOwnersType().getConcreteInterfaceClass();
    return getMethodIfExists( entityInterface, ClassUtil.getGetterName( _propInfo.getName(),
      isBoolean(propertyType) ? Boolean.class : Object.class, true ) );
  }

  private boolean isBoolean( IType type )
  {
    return IJavaType.BOOLEAN.equals( type );
  }

  /**
   * A setter is searched only for Java-backed property types, first with the backing class as the
   * parameter. For an entity-typed property that finds nothing, a second try uses the backing base
   * class. Any other type gives null, which routes writes to the dynamic path.
   */
  protected final Method getSetterIfExists()
  {
    IType propertyType = _propInfo.getFeatureType();
    Class<?> entityInterface = _propInfo.getOwnersType().getConcreteInterfaceClass();
    Method setter;
    if( propertyType instanceof IJavaBackedType )
    {
      String setterName = ClassUtil.getSetterName( _propInfo.getName() );
      setter = getMethodIfExists( entityInterface, setterName,
        ((IJavaBackedType)propertyType).getBackingClass() );
      if( setter == null && propertyType instanceof IEntityTypeInternal )
      {
        setter = getMethodIfExists( entityInterface, setterName,
          ((IEntityTypeInternal)propertyType).getBackingBaseClass() );
      }
    }
    else
    {
      setter = null;
    }
    return setter;
  }

  /**
   * Uses Class.getMethod, so only public methods, including inherited ones, are found. A missing
   * method yields null rather than an exception.
   */
  protected final Method getMethodIfExists( Class<?> clazz, String methodName, Class<?>... paramTypes )
  {
    try
    {
      return clazz.getMethod( methodName, paramTypes );
    }
    catch( NoSuchMethodException e )
    {
      return null;
    }
  }

  /**
   * An access failure is wrapped as a RuntimeException. A target exception's cause goes through
   * wrapInEvaluationException, so the accessor's own exception reaches the caller.
   */
  private Object invokeMethod( Method method, Object ctx, Object... args )
  {
    try
    {
      return method.invoke( ctx, args );
    }
    catch( IllegalAccessException iae )
    {
      throw new RuntimeException( iae );
    }
    catch( InvocationTargetException e )
    {
      throw GosuShop.wrapInEvaluationException( e.getCause());
    }
  }
}
