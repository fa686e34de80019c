// Stand-in for the scripting-language runtime's property reference bound to the object it reads (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.features;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

public class BoundPropertyReference<R, T> implements IPropertyReference<R, T>
{
  private final Object _ctx;
  private final IPropertyInfo _propertyInfo;

  public BoundPropertyReference( Object ctx, IPropertyInfo propertyInfo )
  {
    _ctx = ctx;
    _propertyInfo = propertyInfo;
  }

  public IType getRootType()
  {
    return _propertyInfo.getOwnersType();
  }

  public IPropertyInfo getPropertyInfo()
  {
    return _propertyInfo;
  }

  @SuppressWarnings( "unchecked" )
  public T get()
  {
    return (T)_propertyInfo.getAccessor().getValue( _ctx );
  }

  public void set( T value )
  {
    _propertyInfo.getAccessor().setValue( _ctx, value );
  }
}
