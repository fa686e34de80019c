package com.elnovio.commons.metadata.types;

import com.elnovio.commons.metadata.MetadataDependencies;

import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.pl.persistence.type.TypeListTypeReference;

/**
 * Creates a reference to an {@link ITypeList} instance which was built by the typelist factory.
 *
 * @param <T> cannot be specified by this class, but is helpful in providing type information when
 *            this is used down stream
 */
public class TypeListIntrinsicTypeCache<T extends TypeKey> implements TypeListTypeReference<T> {
  private String _identifier;

  public TypeListIntrinsicTypeCache(String typelistName) {
    _identifier = typelistName;
  }


  @Override
  public ITypeList<T> get() {
    // Nothing is stored here, so each call returns whatever the factory currently provides,
    // including after a reset.
    return MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(_identifier);
  }
}
