/*
 * Typekey for the ExternalToolType type list, with constants for the adobe, ie and word codes.
 * Constants, code lookups and the full list all resolve through TYPE, and readResolve swaps a
 * deserialized key for the type list's instance with the same code.
 */
package com.elnovio.pl.domain.activity.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.ExternalToolType")
public final class ExternalToolType extends TypeKeyImpl {

  /**
   * Ties one code to the type list cache so that get can return the typed ExternalToolType for a
   * TC_ constant.
   */
  public static class ExternalToolTypeCache extends TypeKeyCache {
    public ExternalToolTypeCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    public ExternalToolType get() {
      return (ExternalToolType) super.getKey();
    }
  }

  public final static TypeListIntrinsicTypeCache<ExternalToolType> TYPE = new TypeListIntrinsicTypeCache<ExternalToolType>("ExternalToolType");

  public final static ExternalToolTypeCache TC_ADOBE = new ExternalToolTypeCache(TYPE, "adobe");
  public final static ExternalToolTypeCache TC_IE = new ExternalToolTypeCache(TYPE, "ie");
  public final static ExternalToolTypeCache TC_WORD = new ExternalToolTypeCache(TYPE, "word");

  public ExternalToolType(ITypeList type, String code) {
    super(type, code);
  }

  public static ExternalToolType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<ExternalToolType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  public Object readResolve() {
    return getTypeKey(getCode());
  }
}
