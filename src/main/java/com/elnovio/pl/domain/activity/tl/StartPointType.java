/*
 * Typekey for the StartPointType type list, with constants for the activitycreation and startdate
 * codes. TYPE caches the type list used by the constants and both static lookups, and readResolve
 * replaces a deserialized key with the type list's own instance for its code.
 */
package com.elnovio.pl.domain.activity.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.StartPointType")
public final class StartPointType extends TypeKeyImpl {

  /**
   * Binds one code to the type list cache; get casts the key resolved by the superclass to
   * StartPointType.
   */
  public static class StartPointTypeCache extends TypeKeyCache {
    public StartPointTypeCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    public StartPointType get() {
      return (StartPointType) super.getKey();
    }
  }

  public final static TypeListIntrinsicTypeCache<StartPointType> TYPE = new TypeListIntrinsicTypeCache<StartPointType>("StartPointType");

  public final static StartPointTypeCache TC_ACTIVITYCREATION = new StartPointTypeCache(TYPE, "activitycreation");
  public final static StartPointTypeCache TC_STARTDATE = new StartPointTypeCache(TYPE, "startdate");

  public StartPointType(ITypeList type, String code) {
    super(type, code);
  }

  public static StartPointType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<StartPointType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  public Object readResolve() {
    return getTypeKey(getCode());
  }
}
