/*
 * Typekey for the ActivityClass type list, exposing the event and task codes as cached constants.
 * TYPE holds the type list and code lookups go through it, while readResolve returns the type
 * list's instance for a deserialized key's code, so one code maps to one object.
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
@TypeListName(name = "typekey.ActivityClass")
public final class ActivityClass extends TypeKeyImpl {

  /**
   * Holds the type list cache and one code for a TC_ constant; get resolves the key through the
   * superclass and casts it to ActivityClass.
   */
  public static class ActivityClassCache extends TypeKeyCache {
    public ActivityClassCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    public ActivityClass get() {
      return (ActivityClass) super.getKey();
    }
  }

  public final static TypeListIntrinsicTypeCache<ActivityClass> TYPE = new TypeListIntrinsicTypeCache<ActivityClass>("ActivityClass");

  public final static ActivityClassCache TC_EVENT = new ActivityClassCache(TYPE, "event");
  public final static ActivityClassCache TC_TASK = new ActivityClassCache(TYPE, "task");

  public ActivityClass(ITypeList type, String code) {
    super(type, code);
  }

  public static ActivityClass getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<ActivityClass> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  public Object readResolve() {
    return getTypeKey(getCode());
  }
}
