/*
 * Variant of removeFrom that takes a Key instead of an entity. The bean named by the key is loaded
 * from the context bean's bundle and then removed from the array through removeArrayElement.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Key;
import com.elnovio.util.ClassUtil;

import gw.lang.reflect.TypeSystem;

class RemoveFromArrayMethodUsingIDCallHandler extends EntityMethodCallHandlerBase {

  private final IArrayPropInfoInternal _property;

  public RemoveFromArrayMethodUsingIDCallHandler( IArrayPropInfoInternal property ) {
    super( property.getOwnersType(), "removeFrom" + ClassUtil.getNameWithFirstLetterCapped( property.getName() ), TypeSystem.get( Key.class ) );
    _property = property;
  }

  @Override
  protected Object invokeMethodDynamically( Object ctx, Object... args ) {
    ( (Bean)ctx ).removeArrayElement( _property, ( (Bean)ctx ).getBundle().loadBean( (Key) args[0] ) );
    return null;
  }
}
