// Stand-in for the scripting-language runtime's reference to a property of a type, resolved by name (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.features;

import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

public class PropertyReference<R, T> implements IPropertyReference<R, T>
{
  private final IType _rootType;
  private final String _propertyName;

  public PropertyReference( IType rootType, String propertyName )
  {
    _rootType = rootType;
    _propertyName = propertyName;
  }

  public IType getRootType()
  {
    return _rootType;
  }

  public IPropertyInfo getPropertyInfo()
  {
    IPropertyInfo pi = _rootType.getTypeInfo().getProperty( _propertyName );
    if( pi == null )
    {
      throw new IllegalStateException( "No property " + _propertyName + " on " + _rootType.getName() );
    }
    return pi;
  }

  public IFeatureInfo getFeatureInfo()
  {
    return getPropertyInfo();
  }

  @SuppressWarnings( "unchecked" )
  public T get( R ctx )
  {
    return (T)getPropertyInfo().getAccessor().getValue( ctx );
  }

  public void set( R ctx, T value )
  {
    getPropertyInfo().getAccessor().setValue( ctx, value );
  }

  @Override
  public String toString()
  {
    return _rootType.getName() + "#" + _propertyName;
  }
}
