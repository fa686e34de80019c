/*
 * Typekey class for the SpecialtyType list. Code lookups, the list of all keys and readResolve
 * each reach keys through the static TYPE cache.
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**Cached Type List typekey.SpecialtyType
 *
 */
@TypeListName(name = "typekey.SpecialtyType")
public final class SpecialtyType extends TypeKeyImpl
{
  public static class SpecialtyTypeCache extends TypeKeyCache {
    public SpecialtyTypeCache(TypeListIntrinsicTypeCache cache, String code){super(cache, code);}

    /**
     * Casts the base cache's key for the stored code to SpecialtyType; a key of another class
     * throws ClassCastException.
     */
    public SpecialtyType get(){return (SpecialtyType)super.getKey();}
  }

  public static final TypeListIntrinsicTypeCache<SpecialtyType> TYPE = new TypeListIntrinsicTypeCache<>("SpecialtyType");

  /**
   * Passes the list and code to TypeKeyImpl; no other state is kept in this class.
   */
  public  SpecialtyType(ITypeList type, String code){super(type, code);}

  public static SpecialtyType getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }

  public static List<SpecialtyType> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public Object readResolve()
  {
    // A deserialized SpecialtyType is replaced by the key that getTypeKey returns for its code.
    return getTypeKey(getCode());
  }
}
