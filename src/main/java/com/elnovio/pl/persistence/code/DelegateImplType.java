/*
 * Wraps a delegate implementation type with its constructor that takes the entity type, so
 * instances can later be created for a bean. The constructor is found once, when the wrapper is
 * built. Equality, hashing and toString use only the type's name, which lets wrappers act as hash
 * keys.
 */
package com.elnovio.pl.persistence.code;

import gw.api.util.TypeUtil;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;

/**
 * Wrapper around the impl of a delegate, whose constructor taking the entity is guaranteed to exist. When new
 * instances are needed, it knows how to call that constructor.
 */
class DelegateImplType {

  private final IType _implType;
  private final IConstructorInfo _constructor;

  DelegateImplType(IType implType, IType entityType) {
    _implType = implType;
    // Matches the constructors of the impl type's default parameterized form against one argument
    // of the entity type. If none matches, building the wrapper fails, rather than a later call to
    // newInstance.
    _constructor = ITypeInfo.FIND.callableConstructorStrict(
        TypeSystem.getDefaultParameterizedType(implType).getTypeInfo().getConstructors(),
        new IType[]{ entityType });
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
    final DelegateImplType that = (DelegateImplType) o;
    if (!_implType.getName().equals(that._implType.getName())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    return _implType.getName().hashCode();
  }

  @Override
  public String toString() {
    return _implType.getName();
  }
}
