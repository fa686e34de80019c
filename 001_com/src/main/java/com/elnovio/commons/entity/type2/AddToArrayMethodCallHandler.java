/*
 * Implements the generated addTo method of an array property by adding the single argument to that
 * property's value on the bean the method is called on.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.Bean;
import com.elnovio.util.ClassUtil;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityCollection;

class AddToArrayMethodCallHandler extends EntityMethodCallHandlerBase
{
  private final IArrayPropertyInfo _property;

  public AddToArrayMethodCallHandler( IArrayPropertyInfo property )
  {
    // For example, a property named "lines" gives "addToLines", with one parameter of the
    // component entity type.
    super( (IEntityTypeInternal)property.getOwnersType(), "addTo" + ClassUtil.getNameWithFirstLetterCapped(property.getName()), property.getComponentEntityType() );
    _property = property;
  }

  @Override
  protected Object invokeMethodDynamically( Object ctx, Object... args )
  {
    // Collection properties add to the collection held in the field; plain arrays go through
    // addArrayElement. The call always returns null.
    if(_property.isCollection()) {
      ((IEntityCollection)((Bean)ctx).getFieldValue(_property)).add(args[0]);
    } else {
      ((Bean)ctx).addArrayElement( _property, (Bean)args[0] );
    }
    return null;
  }
}
