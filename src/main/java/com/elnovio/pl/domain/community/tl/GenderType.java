/*
 * Typed keys for the GenderType type list, with TC_F and TC_M naming the codes "F" and "M". Each
 * constant's get() casts the key its base cache resolves, and the static methods resolve the list
 * through TYPE.get().
 */
package com.elnovio.pl.domain.community.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Community - used in conjunction with User
 * <p/>
 *
 * Defines gender types for users
 *
 *
 */
@TypeListName(name = "typekey.GenderType")
public final class GenderType extends TypeKeyImpl
{

  /**
   * For typesafe blk functions
   */
  public static class GenderTypeCache extends TypeKeyCache
  {
    public GenderTypeCache( TypeListIntrinsicTypeCache dayOfTheWeekTypeCache, String strCode )
    {
      super( dayOfTheWeekTypeCache, strCode);
    }

    public GenderType get()
    {
      return (GenderType) super.getKey();
    }
  }

  public static final TypeListIntrinsicTypeCache<GenderType> TYPE = new TypeListIntrinsicTypeCache<GenderType> ( "GenderType" );

  /**
   * The upper-case codes "F" and "M" are passed as written, and these fields must stay below TYPE
   * so they receive it after it is set.
   */
  public static final GenderTypeCache TC_F = new GenderTypeCache(TYPE,  "F");
  public static final GenderTypeCache TC_M = new GenderTypeCache(TYPE,  "M");

  public GenderType(ITypeList type, String strCode) {
    super(type, strCode);
  }

  public static GenderType getTypeKey( String strCode) {
    return TYPE.get().getTypeKey(strCode);
  }

  public static List<GenderType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys( true );
  }

  @Override
  public Object readResolve() {
    // Hands serialization the list's key for this code in place of the deserialized instance.
    return getTypeKey(getCode());
  }
}
