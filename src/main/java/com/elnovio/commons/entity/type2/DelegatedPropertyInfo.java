/*
 * Property info on an entity type that mirrors a delegate interface's property. Metadata calls are
 * forwarded to the delegated property. Reads and writes fetch the bean's delegate implementation
 * object and use the implementation type's own accessor, which is looked up by display name once
 * and cached.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.Bean;

import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IPresentationInfo;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.List;
import java.util.Map;

class DelegatedPropertyInfo extends BaseFeatureInfo implements IPropertyInfo, IPropertyAccessor
{
  private IPropertyInfo _delegatedProperty;
  private IType _delegateType;
  /**
   * Filled from the first implementation object seen and reused for all later reads and writes,
   * with no synchronization.
   */
  private IPropertyAccessor _propertyAccessor;

  public DelegatedPropertyInfo( IType intrType, IPropertyInfo delegatedProperty, IType delegateType )
  {
    super( intrType );
    _delegatedProperty = delegatedProperty;
    _delegateType = delegateType;
  }

  @Override
  public IFeatureInfo getContainer()
  {
    return _delegatedProperty.getContainer();
  }

  @Override
  public Map<IType, List<IAnnotationInfo>> getDeclaredAnnotations()
  {
    return _delegatedProperty.getDeclaredAnnotations();
  }

  @Override
  public boolean isStatic()
  {
    return _delegatedProperty.isStatic();
  }

  @Override
  public String getName()
  {
    return _delegatedProperty.getName();
  }

  @Override
  public String getDisplayName()
  {
    return _delegatedProperty.getDisplayName();
  }

  @Override
  public boolean isReadable()
  {
    return _delegatedProperty.isReadable();
  }

  @Override
  public boolean isWritable( IType whosAskin )
  {
    return _delegatedProperty.isWritable( whosAskin );
  }

  /**
   * The overload without a caller type passes null, which is forwarded to the delegated property's
   * check.
   */
  public boolean isWritable(){
    return this.isWritable(null);
  }

  @Override
  public IPropertyAccessor getAccessor()
  {
    // Returns itself, so access through the accessor goes through getValue and setValue below.
    return this;
  }

  @Override
  public IPresentationInfo getPresentationInfo()
  {
    return _delegatedProperty.getPresentationInfo();
  }

  @Override
  public IType getFeatureType()
  {
    return _delegatedProperty.getFeatureType();
  }

  @Override
  public Object getValue( Object ctx )
  {
    Bean bean = (Bean)ctx;
    // The value is read from the delegate implementation, not from the bean itself.
    Object delegateImpl = bean.getDelegateImplForGosuIFace( _delegateType );

    IPropertyAccessor propAccessor = getAccessorForImpl( delegateImpl );
    return propAccessor.getValue( delegateImpl );
  }

  @Override
  public void setValue( Object ctx, Object value )
  {
    Bean bean = (Bean)ctx;
    // Writes go to the delegate implementation, the same object getValue reads from.
    Object delegateImpl = bean.getDelegateImplForGosuIFace( _delegateType );

    IPropertyAccessor propAccessor = getAccessorForImpl( delegateImpl );
    propAccessor.setValue( delegateImpl, value );
  }

  private IPropertyAccessor getAccessorForImpl( Object delegateImpl )
  {
    if( _propertyAccessor == null )
    {
      IType delegateIntrinsicType = TypeSystem.getFromObject( delegateImpl );

      // Resolved by display name on the implementation's runtime type.
      IPropertyInfo propTypeInfo = delegateIntrinsicType.getTypeInfo().getProperty( getDisplayName() );
      _propertyAccessor = propTypeInfo.getAccessor();
    }
    return _propertyAccessor;
  }

}
