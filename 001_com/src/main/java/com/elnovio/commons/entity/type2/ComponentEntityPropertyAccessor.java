/*
 * Reads the component held by an owner entity through ComponentOwner, passing its
 * component-reference property. Setting a component value dynamically throws, and no Java setter
 * is offered.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.entity.type.ComponentOwner;

import gw.entity.IComponentRefPropertyInfo;

import java.lang.reflect.Method;

class ComponentEntityPropertyAccessor extends EntityPropertyAccessorBase {

  /**
   * Field initialisers run after the superclass constructor returns, so the getter lookup can use
   * the property info that the constructor passed up.
   */
  private final Method _javaGetter = getGetterIfExists();

  public ComponentEntityPropertyAccessor(IEntityPropInfoInternal propInfo) {
    super(propInfo);
  }

  protected Method getJavaGetter(Object ctx) {
    return _javaGetter;
  }

  protected Method getJavaSetter(Object ctx) {
    return null;
  }

  protected Object getValueDynamically(Object ctx) {
    return ((ComponentOwner) ctx).getComponent(getProperty());
  }

  protected void setValueDynamically(Object ctx, Object value) {
    throw new UnsupportedOperationException("The value of a component can't be set");
  }

  @Override
  protected IComponentRefPropertyInfo getProperty() {
    return (IComponentRefPropertyInfo) super.getProperty();
  }

}
