package gw.pl.persistence.type;

import gw.entity.ITypeList;
import gw.entity.TypeKey;

/**
 * Refers to a type list; the list itself is looked up on demand.
 */
public interface TypeListTypeReference<T extends TypeKey> {

  ITypeList<T> get();

}
