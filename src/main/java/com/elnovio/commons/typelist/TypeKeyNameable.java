/*
 * Adapts a typekey to Nameable using its unlocalized name. Equality, hash code and string form all
 * defer to the wrapped key, so wrappers of equal keys are equal whatever their names.
 */
package com.elnovio.commons.typelist;

import com.elnovio.commons.util.Nameable;

import gw.entity.TypeKey;

public final class TypeKeyNameable implements Nameable {

  private final TypeKey _typeKey;

  public TypeKeyNameable(TypeKey typeKey) {
    _typeKey = typeKey;
  }

  public String getName() {
    return _typeKey.getUnlocalizedName();
  }

  public TypeKey getTypeKey() {
    return _typeKey;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    // An exact class match is required, although the class is final anyway.
    if (o == null || getClass() != o.getClass()) return false;

    final TypeKeyNameable that = (TypeKeyNameable) o;

    if (!_typeKey.equals(that._typeKey)) return false;

    return true;
  }

  public int hashCode() {
    return _typeKey.hashCode();
  }

  public String toString() {
    return _typeKey.toString();
  }
}
