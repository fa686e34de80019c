/*
 * Typekey for the ActivityStatus type list, with constants for the canceled, complete, open and
 * skipped codes. Each constant is a cache built on TYPE that yields the typed key through get.
 * getTypeKey and getAllTypeKeys also go through TYPE, and readResolve hands back the type list's
 * instance for a deserialized key's code.
 */
package com.elnovio.pl.domain.activity.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.ActivityStatus")
public final class ActivityStatus extends TypeKeyImpl {

  public static class ActivityStatusCache extends TypeKeyCache {
    public ActivityStatusCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    public ActivityStatus get() {
      return (ActivityStatus) super.getKey();
    }
  }

  public final static TypeListIntrinsicTypeCache<ActivityStatus> TYPE = new TypeListIntrinsicTypeCache<ActivityStatus>("ActivityStatus");

  public final static ActivityStatusCache TC_CANCELED = new ActivityStatusCache(TYPE, "canceled");
  public final static ActivityStatusCache TC_COMPLETE = new ActivityStatusCache(TYPE, "complete");
  public final static ActivityStatusCache TC_OPEN = new ActivityStatusCache(TYPE, "open");
  public final static ActivityStatusCache TC_SKIPPED = new ActivityStatusCache(TYPE, "skipped");

  public ActivityStatus(ITypeList type, String code) {
    super(type, code);
  }

  public static ActivityStatus getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<ActivityStatus> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  /**
   * Looking the code up again means a deserialized status becomes the type list's own instance for
   * that code, not a fresh copy.
   */
  public Object readResolve() {
    return getTypeKey(getCode());
  }
}
