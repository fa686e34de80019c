/*
 * Typekey class for the TaxFilingStatusType list. The static TYPE cache supplies keys by code and
 * as a full list, and readResolve routes deserialized instances back through that lookup so that
 * all copies resolve the same way.
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**Cached Type List typekey.TaxFilingStatusType
 *
 */
@TypeListName(name = "typekey.TaxFilingStatusType")
public final class TaxFilingStatusType extends TypeKeyImpl
{
  public static class TaxFilingStatusTypeCache extends TypeKeyCache {
    public TaxFilingStatusTypeCache(TypeListIntrinsicTypeCache cache, String code){super(cache, code);}

    /**
     * Narrows the key the base cache resolves for this code; a key of another class throws
     * ClassCastException.
     */
    public TaxFilingStatusType get(){return (TaxFilingStatusType)super.getKey();}
  }

  public static final TypeListIntrinsicTypeCache<TaxFilingStatusType> TYPE = new TypeListIntrinsicTypeCache<>("TaxFilingStatusType");

  public TaxFilingStatusType(ITypeList type, String code){super(type, code);}

  public static TaxFilingStatusType getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }

  public static List<TaxFilingStatusType> getAllTypeKeys()
  {
    // The element type comes from TYPE's generic parameter, so the list needs no cast here.
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public Object readResolve()
  {
    // Java serialization substitutes this returned key for the object read from the stream.
    return getTypeKey(getCode());
  }
}
