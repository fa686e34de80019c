/*
 * Typekey class for the PayPeriodType list. The static TYPE cache serves code lookups and the full
 * list, and readResolve sends deserialized keys back through that cache by their code.
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**Cached Type List typekey.PayPeriodType
 *
 */
@TypeListName(name = "typekey.PayPeriodType")
public final class PayPeriodType extends TypeKeyImpl
{
  public static class PayPeriodTypeCache extends TypeKeyCache {
    public PayPeriodTypeCache(TypeListIntrinsicTypeCache cache, String code){super(cache, code);}

    /**
     * Casts the base cache's key for this code to PayPeriodType; a key of another class throws
     * ClassCastException.
     */
    public PayPeriodType get(){return (PayPeriodType)super.getKey();}
  }

  public static final TypeListIntrinsicTypeCache<PayPeriodType> TYPE = new TypeListIntrinsicTypeCache<>("PayPeriodType");

  public PayPeriodType(ITypeList type, String code){super(type, code);}

  public static PayPeriodType getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }

  public static List<PayPeriodType> getAllTypeKeys()
  {
    // Returns the list typed by TYPE's generic parameter, so callers get PayPeriodType elements
    // without casting.
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public Object readResolve()
  {
    // Java serialization uses this return value instead of the freshly read object.
    return getTypeKey(getCode());
  }
}
