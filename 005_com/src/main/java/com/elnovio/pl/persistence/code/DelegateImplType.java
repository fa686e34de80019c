/*
 * Wraps a delegate implementation type together with its constructor that takes the entity type,
 * so DelegateLoader can build one instance per bean. DelegateMap creates one for each configured
 * interface and checks isA and isAbstract against it.
 */
package com.elnovio.pl.persistence.code;

import gw.api.util.TypeUtil;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;

/**
 * A simple wrapper class over an IType that allows the type's constructors to be called more easily.
 */
class DelegateImplType {
  private final IType _implType;
  private final IConstructorInfo _constructor;

  DelegateImplType(IType implType, IType entityType) {
    _implType = implType;
    // Finds a constructor on the type's default parameterization that accepts exactly the entity
    // type. A missing constructor is therefore reported while DelegateMap builds its type map.
    _constructor = ITypeInfo.FIND.callableConstructorStrict(TypeSystem.getDefaultParameterizedType(implType)
        .getTypeInfo().getConstructors(), new IType[]{
        entityType});
    if (_constructor == null) {
      throw InvalidDelegateMapException.newNoValidConstructorException(implType, entityType);
    }
  }

  Object newInstance(Bean bean) {
    return _constructor.getConstructor().newInstance(bean);
  }

  boolean isAbstract() {
    return _implType.isAbstract();
  }

  boolean isA(IType type) {
    return TypeUtil.isNominallyOrStructurallyAssignable(type, _implType);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    DelegateImplType that = (DelegateImplType) o;
    // Equality and hash use only the implementation type, so interfaces mapped to the same type
    // share one cached instance in DelegateLoader.
    if (!_implType.equals(that._implType)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    return _implType.hashCode();
  }

  @Override
  public String toString() {
    return _implType.getName();
  }
}
