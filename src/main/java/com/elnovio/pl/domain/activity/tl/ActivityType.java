/*
 * Typekey for the ActivityType type list, with cached constants for the approval, approvaldenied,
 * assignmentreview and general codes. The constants and both static lookups resolve through TYPE,
 * and readResolve maps a deserialized key back to the instance the type list holds for its code.
 */
package com.elnovio.pl.domain.activity.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * The classifications for activities
 */
@TypeListName(name = "typekey.ActivityType")
public final class ActivityType extends TypeKeyImpl {

  /**
   * Keeps the type list cache and one code for a TC_ constant; get resolves the key through the
   * superclass and casts it to ActivityType.
   */
  public static class ActivityTypeCache extends TypeKeyCache {
    public ActivityTypeCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    public ActivityType get() {
      return (ActivityType) super.getKey();
    }
  }

  public final static TypeListIntrinsicTypeCache<ActivityType> TYPE = new TypeListIntrinsicTypeCache<ActivityType>("ActivityType");

  public final static ActivityTypeCache TC_APPROVAL = new ActivityTypeCache(TYPE, "approval");
  public final static ActivityTypeCache TC_APPROVALDENIED = new ActivityTypeCache(TYPE, "approvaldenied");
  public final static ActivityTypeCache TC_ASSIGNMENTREVIEW = new ActivityTypeCache(TYPE, "assignmentreview");
  public final static ActivityTypeCache TC_GENERAL = new ActivityTypeCache(TYPE, "general");

  public ActivityType(ITypeList type, String code) {
    super(type, code);
  }

  /**
   * Resolves a code through the type list held by TYPE.
   */
  public static ActivityType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<ActivityType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  public Object readResolve() {
    return getTypeKey(getCode());
  }
}
