/*
 * Typekey class for the NameSuffix list. Each static method reads through TYPE.get(), and
 * readResolve reuses getTypeKey so that deserialized suffixes are turned back into looked-up keys.
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**Cached Type List typekey.NameSuffix
 *
 */
@TypeListName(name = "typekey.NameSuffix")
public final class NameSuffix extends TypeKeyImpl
{
  public static class NameSuffixCache extends TypeKeyCache {
    public NameSuffixCache(TypeListIntrinsicTypeCache cache, String code){super(cache, code);}

    /**
     * Returns the base cache's key for this handle's code, cast to NameSuffix; a mismatch throws
     * ClassCastException.
     */
    public NameSuffix get(){return (NameSuffix)super.getKey();}
  }

  public static final TypeListIntrinsicTypeCache<NameSuffix> TYPE = new TypeListIntrinsicTypeCache<>("NameSuffix");

  public NameSuffix(ITypeList type, String code){super(type, code);}

  public static NameSuffix getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }

  public static List<NameSuffix> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public Object readResolve()
  {
    // Serialization substitutes this result for the object just read, so equality by identity with
    // looked-up keys can carry over.
    return getTypeKey(getCode());
  }
}
