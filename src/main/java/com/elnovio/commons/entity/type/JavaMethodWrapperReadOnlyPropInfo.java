/*
 * Exposes a public no-argument Java method as a read-only type-system property and serves as its
 * own accessor. init resolves the Method by name on the given class; the property type then comes
 * either from the method's Java return class, which must not be void, or from an IType the caller
 * supplies. getValue invokes the method on the context object and turns reflection failures into
 * RuntimeException, while setValue always throws UnsupportedOperationException.
 */
package com.elnovio.commons.entity.type;

import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IPresentationInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class JavaMethodWrapperReadOnlyPropInfo extends BaseFeatureInfo implements IPropertyInfo, IPropertyAccessor
{
  private Method _method;
  private String _name;
  private IType _returnType;

  public JavaMethodWrapperReadOnlyPropInfo( IType owningType, String exposedMethodName, Class wrappedMethodClass,
                         String wrappedMethodName )
  {
    super( owningType );
    init( exposedMethodName, wrappedMethodClass, wrappedMethodName );
    buildReturnType( _method );
  }

  /**
   * The void check happens only in buildReturnType, so this constructor accepts a void method and
   * uses the supplied type.
   */
  public JavaMethodWrapperReadOnlyPropInfo( IType owningType, String exposedMethodName, IType returnType, Class wrappedMethodClass,
                         String wrappedMethodName )
  {
    super( owningType );
    init( exposedMethodName, wrappedMethodClass, wrappedMethodName );
    _returnType = returnType;
  }

  private void init( String exposedMethodName, Class wrappedMethodClass, String wrappedMethodName )
  {
    try
    {
      // Only public methods with no parameters, inherited ones included, are found; a missing one
      // becomes IllegalArgumentException with the original as cause.
      _method = wrappedMethodClass.getMethod( wrappedMethodName );
    }
    catch( NoSuchMethodException e )
    {
      throw new IllegalArgumentException( e.getMessage(), e );
    }
    _name = exposedMethodName;
  }

  private void buildReturnType( Method method )
  {
    Class returnType = method.getReturnType();
    // A void method yields no value to read, so construction fails here rather than on the first
    // read.
    if( void.class.equals( returnType ) )
    {
      throw new IllegalArgumentException( "Cannot create a property on a void method" );
    }
    _returnType = TypeSystem.get( returnType );
  }

  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations() {
    return Collections.emptyMap();
  }

  public boolean isStatic()
  {
    return false;
  }

  protected IType createIntrinsicType() {
    return null;
  }

  public String getName()
  {
    return _name;
  }

  public boolean isReadable()
  {
    return true;
  }

  public boolean isWritable( IType whosAskin )
  {
    return false;
  }

  /**
   * Asks on behalf of no particular caller; both forms answer false, which matches setValue always
   * throwing.
   */
  public boolean isWritable()
  {
    return isWritable( null );
  }

  public IPropertyAccessor getAccessor()
  {
    return this;
  }

  public IPresentationInfo getPresentationInfo()
  {
    return IPresentationInfo.Default.GET;
  }

  public IType getFeatureType()
  {
    return _returnType;
  }

  public Object getValue(Object ctx)
  {
    try
    {
      // ctx is the receiver instance; an exception thrown by the wrapped method arrives as
      // InvocationTargetException and is rewrapped, so callers see a RuntimeException with that
      // wrapper as cause.
      return _method.invoke(ctx);
    }
    catch( IllegalAccessException e )
    {
      // todo - this needs to be a declared exception
      throw new RuntimeException( e.getMessage(), e );
    }
    catch( InvocationTargetException e )
    {
      // todo - this needs to be a declared exception
      throw new RuntimeException( e.getMessage(), e );
    }
  }

  public void setValue(Object ctx, Object value)
  {
    // read-only property
    throw new UnsupportedOperationException( "Cannot set value on property " + getName() );
  }

}
