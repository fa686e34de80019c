/*
 * Typekey class for the NamePrefix list. Code lookups, the full key list and deserialization
 * replacement all pass through the one static TYPE cache.
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**Cached Type List typekey.NamePrefix
 *
 */
@TypeListName(name = "typekey.NamePrefix")
public final class NamePrefix extends TypeKeyImpl
{
  public static class NamePrefixCache extends TypeKeyCache {
    public NamePrefixCache(TypeListIntrinsicTypeCache cache, String code){super(cache, code);}

    /**
     * Narrows the base cache's key to NamePrefix; a key of another class throws
     * ClassCastException.
     */
    public NamePrefix get(){return (NamePrefix)super.getKey();}
  }

  public static final TypeListIntrinsicTypeCache<NamePrefix> TYPE = new TypeListIntrinsicTypeCache<>("NamePrefix");

  public NamePrefix(ITypeList type, String code){super(type, code);}

  /**
   * The cache's generic parameter gives the result type, so no cast is needed here.
   */
  public static NamePrefix getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }

  public static List<NamePrefix> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public Object readResolve()
  {
    // On deserialization this returned key takes the place of the object read from the stream,
    // keyed by its code.
    return getTypeKey(getCode());
  }
}
