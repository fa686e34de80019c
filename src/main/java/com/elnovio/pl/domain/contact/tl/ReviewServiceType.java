/*
 * Typekey class for the ReviewServiceType list, with one named handle for the other code. Every
 * static accessor and the handle read through the shared TYPE cache, and readResolve reuses
 * getTypeKey to map deserialized keys back by their code.
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**Cached Type List typekey.ReviewServiceType
 *
 */
@TypeListName(name = "typekey.ReviewServiceType")
public final class ReviewServiceType extends TypeKeyImpl
{
  public static class ReviewServiceTypeCache extends TypeKeyCache {
    public ReviewServiceTypeCache(TypeListIntrinsicTypeCache cache, String code){super(cache, code);}

    /**
     * Narrows the base cache's key for this handle's code to ReviewServiceType; a mismatch throws
     * ClassCastException.
     */
    public ReviewServiceType get(){return (ReviewServiceType)super.getKey();}
  }

  public static final TypeListIntrinsicTypeCache<ReviewServiceType> TYPE = new TypeListIntrinsicTypeCache<>("ReviewServiceType");
  /**
   * This handle must follow TYPE, since static fields are set in textual order and an earlier
   * declaration would pass null.
   */
  public static final ReviewServiceTypeCache TC_OTHER = new ReviewServiceTypeCache(TYPE, "other");

  public ReviewServiceType(ITypeList type, String code)
  {
    super(type, code);
  }

  public static ReviewServiceType getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }

  public static List<ReviewServiceType> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public Object readResolve()
  {
    // Serialization hands callers this looked-up key instead of the freshly read instance.
    return getTypeKey(getCode());
  }
}
