/*
 * Holds a typelist cache and a code, and resolves the type key for that code from the typelist
 * each time getKey is called.
 */
package com.elnovio.commons.metadata.types;

import gw.entity.TypeKey;

public abstract class TypeKeyCache {
  private TypeKey _typeKey;
  private TypeListIntrinsicTypeCache _cache;
  private String _code;
  private int _mdChecksum;

  public TypeKeyCache( TypeListIntrinsicTypeCache cache, String code )
  {
    _cache = cache;
    _code = code;
  }

  protected TypeKey getKey() {
    return _cache.get().getTypeKey(_code);
  }

  public boolean equals(Object obj) {
    if( obj instanceof TypeKey ) {
      // Passing a TypeKey fails at once with IllegalArgumentException; any other object falls back
      // to identity equality.
      throw new IllegalArgumentException( "Obvious programming error, cannot compare a type key with a type key cache object" );
    }
    return super.equals(obj);
  }
}
