/*
 * Pairs a typelist reference with a code and looks up the matching type key from the typelist on
 * every call instead of storing it.
 */
package com.elnovio.commons.metadata.types;

import gw.entity.TypeKey;
import gw.pl.persistence.type.TypeListTypeReference;
import gw.pl.persistence.typelist.TypeKeyReference;

/**
 * A reference to a typecode
 */
public class TypeKeyCache<T extends TypeKey> implements TypeKeyReference<T> {
  private TypeListTypeReference<T> _cache;
  private String _code;

  public TypeKeyCache(TypeListTypeReference<T> cache, String code) {
    this._code = code;
    this._cache = cache;
  }

  @Override
  public T getKey() {
    return _cache.get().getTypeKey(_code);
  }

  @Override
  public T get() {
    return getKey();
  }

  @Override
  public boolean equals(Object obj) {
    // Comparing this reference with an actual TypeKey throws instead of returning false. Any other
    // object falls back to Object's identity equality, which matches the identity hashCode below.
    if (obj instanceof TypeKey) {
      throw new IllegalArgumentException("Obvious programming error, cannot compare a type key with a type key cache object");
    }
    return super.equals(obj);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }
}
