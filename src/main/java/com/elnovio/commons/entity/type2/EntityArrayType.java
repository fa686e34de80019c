/*
 * Array type for an entity component type, built on DefaultArrayType from the component's concrete
 * class and type loader, and marked as a Java array type.
 */
package com.elnovio.commons.entity.type2;

import gw.lang.reflect.DefaultArrayType;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.java.IJavaArrayType;

class EntityArrayType extends DefaultArrayType implements IType, IJavaArrayType
{
  public EntityArrayType( IType componentType, ITypeLoader typeLoader, Class componentConcreteClass ) {
    super( componentType, componentConcreteClass, typeLoader );
  }
}
