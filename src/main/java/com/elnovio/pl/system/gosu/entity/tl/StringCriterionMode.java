/*
 * Typed wrapper for the StringCriterionMode typelist, with named handles for three codes:
 * Contains, Equals and StartsWith. Lookups by code, the sorted list of every key and readResolve
 * all go through TYPE, so callers receive the typelist's own instances.
 */
package com.elnovio.pl.system.gosu.entity.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.StringCriterionMode")
public final class StringCriterionMode extends TypeKeyImpl 
{
  public static class StringCriterionModeCache extends TypeKeyCache {
    public StringCriterionModeCache(final TypeListIntrinsicTypeCache parentCache, final String code) {
      super(parentCache, code);
    }
  
    public final StringCriterionMode get() {
      return (StringCriterionMode) super.getKey();
    }
  }
    
  public static final TypeListIntrinsicTypeCache<StringCriterionMode> TYPE = new TypeListIntrinsicTypeCache<StringCriterionMode>("StringCriterionMode");
  /**
   * Each handle keeps the typelist and its code and hands back the typekey through get(). TYPE is
   * declared above, so it is already set when these handles are built.
   */
  public static final StringCriterionMode.StringCriterionModeCache TC_CONTAINS = new StringCriterionModeCache(TYPE, "Contains");
  public static final StringCriterionMode.StringCriterionModeCache TC_EQUALS = new StringCriterionModeCache(TYPE, "Equals");
  public static final StringCriterionMode.StringCriterionModeCache TC_STARTSWITH = new StringCriterionModeCache(TYPE, "StartsWith");

  public StringCriterionMode(final ITypeList type, final String code) {
    super(type, code);
  }

  public static StringCriterionMode getTypeKey(final String code) {
    return TYPE.get().getTypeKey(code);
  }

  /**
    * Returns all typekeys, sorted.
    */
  public static List<StringCriterionMode> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  /**
   * Swaps a deserialized copy for the entry the typelist returns for the same code.
   */
  public Object readResolve() {
    return StringCriterionMode.getTypeKey(this.getCode());
  }
}
