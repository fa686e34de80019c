package com.elnovio.pl.system.typelist;

import gw.entity.ITypeList;
import gw.entity.TypeKey;

/**
 * Maps typekeys to the integer IDs the database stores for them, and back.
 */
public interface TypeKeyIDResolver {

  /**
   * The database ID of the typekey, or null if its typelist is unknown or it has none.
   */
  Integer getTypeKeyID(TypeKey typeKey);

  /**
   * The typekey of the typelist with the given database ID, or null if there is none.
   */
  TypeKey getTypeKeyByID(ITypeList typeList, Integer id);
}
