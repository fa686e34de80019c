/*
 * Typekey for the ActivityCategory type list, with no named codes of its own. TYPE caches the type
 * list, and the static lookups go through it. readResolve swaps a deserialized key for the
 * instance the type list holds for the same code.
 */
package com.elnovio.pl.domain.activity.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.ActivityCategory")
public final class ActivityCategory extends TypeKeyImpl {

  /**
   * Wraps a type list cache and one code; get casts the key it resolves to ActivityCategory.
   */
  public static class ActivityCategoryCache extends TypeKeyCache {
    public ActivityCategoryCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    public ActivityCategory get() {
      return (ActivityCategory) super.getKey();
    }
  }

  public final static TypeListIntrinsicTypeCache<ActivityCategory> TYPE = new TypeListIntrinsicTypeCache<ActivityCategory>("ActivityCategory");

  public ActivityCategory(ITypeList type, String code) {
    super(type, code);
  }

  public static ActivityCategory getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<ActivityCategory> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  public Object readResolve() {
    return getTypeKey(getCode());
  }
}
