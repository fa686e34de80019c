/*
 * Typekey class for the TaxStatus list, with named handles for the confirmed, unconfirmed and
 * unknown codes. Each handle, both static lookups and readResolve go through the static TYPE
 * cache, so code-based access and deserialization share one source of keys.
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**Cached Type List typekey.TaxStatus
 *
 */
@TypeListName(name = "typekey.TaxStatus")
public final class TaxStatus extends TypeKeyImpl
{
  public static class TaxStatusCache extends TypeKeyCache {
    public TaxStatusCache(TypeListIntrinsicTypeCache cache, String code){super(cache, code);}

    /**
     * Casts the base cache's key for this handle's code to TaxStatus; a key of another class
     * throws ClassCastException.
     */
    public TaxStatus get(){return (TaxStatus)super.getKey();}
  }

  public static final TypeListIntrinsicTypeCache<TaxStatus> TYPE = new TypeListIntrinsicTypeCache<>("TaxStatus");
  /**
   * The handles follow TYPE because static fields initialize in textual order. If one were moved
   * above TYPE, it would be built with null.
   */
  public static final TaxStatusCache TC_CONFIRMED = new TaxStatusCache(TYPE, "confirmed");
  public static final TaxStatusCache TC_UNCONFIRMED = new TaxStatusCache(TYPE, "unconfirmed");
  public static final TaxStatusCache TC_UNKNOWN = new TaxStatusCache(TYPE, "unknown");

  public TaxStatus(ITypeList type, String code){super(type, code);}

  public static TaxStatus getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }

  public static List<TaxStatus> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public Object readResolve()
  {
    // On deserialization, this lookup by code replaces the instance read from the stream.
    return getTypeKey(getCode());
  }
}
