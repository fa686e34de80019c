/*
 * Maps role codes to RoleType keys by delegating every lookup to the typelist held in the shared
 * TYPE cache. TC_USER stores a code and returns its key through RoleTypeCache.get. readResolve
 * sends deserialized keys through the same getTypeKey path, so constant access, lookups and
 * deserialization all rely on TYPE resolving.
 */
package com.elnovio.pl.system.security.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name="typekey.RoleType")
public final class RoleType
  extends TypeKeyImpl
{
  public static class RoleTypeCache
    extends TypeKeyCache
  {
    public RoleTypeCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    public RoleType get() {
      // The cast assumes the key for this code is a RoleType; a key of any other class throws
      // ClassCastException here.
      return (RoleType)super.getKey();
    }
  }


  public static final TypeListIntrinsicTypeCache<RoleType> TYPE = new TypeListIntrinsicTypeCache<>("RoleType");

  public static final RoleTypeCache TC_USER = new RoleTypeCache(TYPE, "user");


  public RoleType(ITypeList type, String code)
  {
    super(type, code);
  }



  public static RoleType getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }


  public static List<RoleType> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }



  // Deserialized instances resolve to the canonical type key for their code.
  @Override
  public Object readResolve() {
    return getTypeKey(getCode());
  }
}
