/*
 * Typekey for the IncludeDaysType type list, with constants for its businessdays and elapsed
 * codes. TYPE caches the type list for the constants and the static lookups, and readResolve
 * returns the type list's instance for a deserialized key's code.
 */
package com.elnovio.pl.domain.activity.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.IncludeDaysType")
public final class IncludeDaysType extends TypeKeyImpl {

  /**
   * Holds the cache and one code; get casts the key the superclass resolves to IncludeDaysType.
   */
  public static class IncludeDaysTypeCache extends TypeKeyCache {
    public IncludeDaysTypeCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    public IncludeDaysType get() {
      return (IncludeDaysType) super.getKey();
    }
  }

  public final static TypeListIntrinsicTypeCache<IncludeDaysType> TYPE = new TypeListIntrinsicTypeCache<IncludeDaysType>("IncludeDaysType");

  public final static IncludeDaysTypeCache TC_BUSINESSDAYS = new IncludeDaysTypeCache(TYPE, "businessdays");
  public final static IncludeDaysTypeCache TC_ELAPSED = new IncludeDaysTypeCache(TYPE, "elapsed");

  public IncludeDaysType(ITypeList type, String code) {
    super(type, code);
  }

  public static IncludeDaysType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<IncludeDaysType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  public Object readResolve() {
    return getTypeKey(getCode());
  }
}
