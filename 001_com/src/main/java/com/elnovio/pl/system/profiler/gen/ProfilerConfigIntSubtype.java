/*
 * Defines the keys of the ProfilerConfig typelist as subtype keys: the root ProfilerConfig code
 * plus six more codes. TYPE resolves the list lazily, and each TC_ handle caches the key for one
 * code. getTypeKey finds a key by code, and getAllTypeKeys goes through the same TYPE.get().
 * readResolve replaces a deserialized key with the instance the typelist returns for its code, so
 * only one object per code circulates.
 */
package com.elnovio.pl.system.profiler.gen;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.SubtypeKey;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name="typekey.ProfilerConfig")
public final class ProfilerConfigIntSubtype extends SubtypeKey {

  public static class ProfilerConfigIntSubtypeCache extends TypeKeyCache {

    public ProfilerConfigIntSubtypeCache(TypeListIntrinsicTypeCache container, String codeName) {
      super(container, codeName);
    }

    /**
     * Casts the key held by the TypeKeyCache base to this class, so callers of the TC_ constants
     * get a typed key.
     */
    public ProfilerConfigIntSubtype get() {
        return (ProfilerConfigIntSubtype) super.getKey();
    }
  }

  /**
   * Each lookup goes through TYPE.get(), so the list is resolved when it is first used, not when
   * this class loads.
   */
  public static final TypeListIntrinsicTypeCache<ProfilerConfigIntSubtype> TYPE = new TypeListIntrinsicTypeCache<ProfilerConfigIntSubtype>("ProfilerConfig");
  public static final ProfilerConfigIntSubtype.ProfilerConfigIntSubtypeCache TC_BPPROFILERCONFIG = new ProfilerConfigIntSubtype.ProfilerConfigIntSubtypeCache(TYPE, "BPProfilerConfig");
  public static final ProfilerConfigIntSubtype.ProfilerConfigIntSubtypeCache TC_MDPROFILERCONFIG = new ProfilerConfigIntSubtype.ProfilerConfigIntSubtypeCache(TYPE, "MDProfilerConfig");
  /**
   * The root code shares its name with the typelist, and the other six handles name the subtypes.
   */
  public static final ProfilerConfigIntSubtype.ProfilerConfigIntSubtypeCache TC_PROFILERCONFIG = new ProfilerConfigIntSubtype.ProfilerConfigIntSubtypeCache(TYPE, "ProfilerConfig");
  public static final ProfilerConfigIntSubtype.ProfilerConfigIntSubtypeCache TC_SPPROFILERCONFIG = new ProfilerConfigIntSubtype.ProfilerConfigIntSubtypeCache(TYPE, "SPProfilerConfig");
  public static final ProfilerConfigIntSubtype.ProfilerConfigIntSubtypeCache TC_WQPROFILERCONFIG = new ProfilerConfigIntSubtype.ProfilerConfigIntSubtypeCache(TYPE, "WQProfilerConfig");
  public static final ProfilerConfigIntSubtype.ProfilerConfigIntSubtypeCache TC_WSPROFILERCONFIG = new ProfilerConfigIntSubtype.ProfilerConfigIntSubtypeCache(TYPE, "WSProfilerConfig");
  public static final ProfilerConfigIntSubtype.ProfilerConfigIntSubtypeCache TC_WEBPROFILERCONFIG = new ProfilerConfigIntSubtype.ProfilerConfigIntSubtypeCache(TYPE, "WebProfilerConfig");

  public ProfilerConfigIntSubtype(ITypeList listName, String code) {
      super(listName, code);
  }

  public static ProfilerConfigIntSubtype getTypeKey(String code) {
    return (ProfilerConfigIntSubtype) TYPE.get().getTypeKey(code);
  }

  public static List<ProfilerConfigIntSubtype> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }
  /**
   * Java serialization calls this hook, and it returns the canonical key for the stored code in
   * place of the freshly read copy.
   */
  public Object readResolve() {
    return getTypeKey(getCode());
  }
}
