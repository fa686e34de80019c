/*
 * Handles the generated removeFrom method for an array property; e.g. a property named items
 * yields removeFromItems, which takes one component-entity argument. Collection-backed arrays
 * remove through the entity collection held in the field, and others go through the bean's
 * removeArrayElement.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.Bean;
import com.elnovio.util.ClassUtil;

import gw.entity.IEntityCollection;

class RemoveFromArrayMethodCallHandler extends EntityMethodCallHandlerBase {

  private final IArrayPropInfoInternal _property;

  public RemoveFromArrayMethodCallHandler( IArrayPropInfoInternal property ) {
    super( property.getOwnersType(), "removeFrom" + ClassUtil.getNameWithFirstLetterCapped( property.getName() ), property.getComponentEntityType() );
    _property = property;
  }

  @Override
  protected Object invokeMethodDynamically( Object ctx, Object... args ) {
    // Only the first argument is used; the context must be a Bean.
    if( _property.isCollection() ) {
      @SuppressWarnings("unchecked")
      IEntityCollection<Bean> entityCollection = ( (IEntityCollection) ( (Bean)ctx ).getFieldValue( _property ) );
      entityCollection.remove( args[0] );
    }
    else {
      ( (Bean)ctx ).removeArrayElement( _property, (Bean) args[0] );
    }
    return null;
  }
}
