/*
 * Wraps a TypeKey so typelist code can read its code and its database ID. The ID is looked up in
 * the current database's resolver on every call, and the shared comparator orders keys by that ID.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.typelist.TypeKeyIDResolver;

import gw.entity.TypeKey;

import java.util.Comparator;

/**
 * Represents a TypeKey (intrinsic type code) for a TypeList.
 */
public class DBTypeKey
{
  private TypeKey _typeKey;
  /**
   * Each comparison calls getID twice, so sorting triggers resolver lookups.
   */
  private static final Comparator<DBTypeKey> _typeKeyIDComparator = (o1, o2) -> Integer.compare(o1.getID(), o2.getID());

  DBTypeKey(TypeKey typeKey) {
    _typeKey = typeKey;
  }

  int getID(){
    TypeKeyIDResolver resolver = DatabaseDependencies.getDatabase().getTypeKeyIDResolver();
    Integer typeKeyId = resolver.getTypeKeyID(_typeKey);
    if (typeKeyId == null) {
      System.out.println(" *** " + _typeKey.getIntrinsicType() + "." + _typeKey.getCode());
    }
    return typeKeyId;
  }

  String getTypeCode(){
    return _typeKey.getCode();
  }

  static Comparator<DBTypeKey> getTypeKeyIDComparator() {
    return _typeKeyIDComparator;
  }
}
