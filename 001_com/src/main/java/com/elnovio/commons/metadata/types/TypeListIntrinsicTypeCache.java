/*
 * Caches a typelist type looked up under "typekey." plus the typelist name, so "Country" resolves
 * as "typekey.Country".
 */
package com.elnovio.commons.metadata.types;

import gw.entity.ITypeList;
import gw.entity.TypeKey;

public class TypeListIntrinsicTypeCache<T extends TypeKey> extends IntrinsicTypeCache {
  private String _identifier;

  public TypeListIntrinsicTypeCache(String typelistName ) {
    _identifier = "typekey." + typelistName;
  }

  protected String getIdentifier() {
    return _identifier;
  }

  public ITypeList<T> get()
  {
    return (ITypeList<T>)super.getType();
  }
}
