/*
 * Defines the keys of the InboundHistory typelist as subtype keys. TYPE holds the list lazily, and
 * one cached handle per code resolves that code's key. Static methods look up a key by code or
 * return the whole list through TYPE.get(). On deserialization, readResolve swaps the read object
 * for the instance the typelist returns for the same code.
 */
package com.elnovio.pl.system.profiler.gen;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.SubtypeKey;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name="typekey.InboundHistory")
public final class InboundHistoryIntSubtype extends SubtypeKey {

  public static class InboundHistoryIntSubtypeCache extends TypeKeyCache {

    public InboundHistoryIntSubtypeCache(TypeListIntrinsicTypeCache container, String codeName) {
      super(container, codeName);
    }

    /**
     * Narrows the key resolved by the TypeKeyCache base to this class, so the TC_ constants hand
     * out typed keys.
     */
    public InboundHistoryIntSubtype get() {
        return (InboundHistoryIntSubtype) super.getKey();
    }
  }

  public static final TypeListIntrinsicTypeCache<InboundHistoryIntSubtype> TYPE = new TypeListIntrinsicTypeCache<InboundHistoryIntSubtype>("InboundHistory");
  /**
   * The code strings given to these handles and to getTypeKey must match the codes in the
   * InboundHistory typelist, because lookups go by code.
   */
  public static final InboundHistoryIntSubtype.InboundHistoryIntSubtypeCache TC_INBOUNDHISTORY = new InboundHistoryIntSubtype.InboundHistoryIntSubtypeCache(TYPE, "InboundHistory");
  public static final InboundHistoryIntSubtype.InboundHistoryIntSubtypeCache TC_SOAPCALLHISTORY = new InboundHistoryIntSubtype.InboundHistoryIntSubtypeCache(TYPE, "SoapCallHistory");
  public static final InboundHistoryIntSubtype.InboundHistoryIntSubtypeCache TC_STARTABLEPLUGINHISTORY = new InboundHistoryIntSubtype.InboundHistoryIntSubtypeCache(TYPE, "StartablePluginHistory");

  public InboundHistoryIntSubtype(ITypeList listName, String code) {
      super(listName, code);
  }

  public static InboundHistoryIntSubtype getTypeKey(String code) {
    return (InboundHistoryIntSubtype) TYPE.get().getTypeKey(code);
  }

  public static List<InboundHistoryIntSubtype> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }
  /**
   * Java serialization calls this hook, so a deserialized key is replaced by the canonical
   * instance held by the typelist.
   */
  public Object readResolve() {
    return getTypeKey(getCode());
  }
}
