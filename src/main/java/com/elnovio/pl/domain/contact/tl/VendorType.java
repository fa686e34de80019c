/*
 * Typekey class for the VendorType list. Lookups by code, the full key list and deserialization
 * replacement all pass through the static TYPE cache.
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**Cached Type List typekey.VendorType
 *
 */
@TypeListName(name = "typekey.VendorType")
public final class VendorType extends TypeKeyImpl
{
  public static class VendorTypeCache extends TypeKeyCache {
    public VendorTypeCache(TypeListIntrinsicTypeCache cache, String code){super(cache, code);}

    /**
     * Casts the base cache's key for the stored code to VendorType; a key of another class throws
     * ClassCastException.
     */
    public VendorType get(){return (VendorType)super.getKey();}
  }

  public static final TypeListIntrinsicTypeCache<VendorType> TYPE = new TypeListIntrinsicTypeCache<>("VendorType");

  public VendorType(ITypeList type, String code){super(type, code);}

  public static VendorType getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }

  public static List<VendorType> getAllTypeKeys()
  {
    // The result is typed by TYPE's generic parameter, so callers receive VendorType elements
    // directly.
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public Object readResolve()
  {
    // Swaps a deserialized VendorType for the key returned by the lookup of its code.
    return getTypeKey(getCode());
  }
}
