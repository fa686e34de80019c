/*
 * Typekey class for the ReviewCategory list, with a single named handle for the general code.
 * Lookups, the full list, the handle and readResolve all go through the static TYPE cache.
 */
package com.elnovio.pl.domain.contact.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**Cached Type List typekey.ReviewCategory
 *
 */
@TypeListName(name = "typekey.ReviewCategory")
public final class ReviewCategory extends TypeKeyImpl
{
  public static class ReviewCategoryCache extends TypeKeyCache {
    public ReviewCategoryCache(TypeListIntrinsicTypeCache cache, String code){super(cache, code);}

    /**
     * Casts the base cache's key for this code; a key of another class throws ClassCastException.
     */
    public ReviewCategory get(){return (ReviewCategory)super.getKey();}
  }

  public static final TypeListIntrinsicTypeCache<ReviewCategory> TYPE = new TypeListIntrinsicTypeCache<>("ReviewCategory");
  /**
   * Declared after TYPE on purpose, because static initialization runs top to bottom and this
   * handle would otherwise capture null.
   */
  public static final ReviewCategoryCache TC_GENERAL = new ReviewCategoryCache(TYPE, "general");

  public ReviewCategory(ITypeList type, String code)
  {
    super(type, code);
  }

  public static ReviewCategory getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }

  public static List<ReviewCategory> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public Object readResolve()
  {
    // After deserialization, the key returned by the code lookup replaces the object read from the
    // stream.
    return getTypeKey(getCode());
  }
}
