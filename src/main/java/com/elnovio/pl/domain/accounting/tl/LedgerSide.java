/*
 * Typelist key class for ledger sides. TYPE names the LedgerSide typelist, and TC_CREDIT and
 * TC_DEBIT resolve the credit and debit keys through it when get() is called.
 */
package com.elnovio.pl.domain.accounting.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.LedgerSide")
public final class LedgerSide
    extends TypeKeyImpl {


  public static class LedgerSideCache
      extends TypeKeyCache {

    public LedgerSideCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    public LedgerSide get() {
      return (LedgerSide) super.getKey();
    }
  }

  /**
   * Must stay declared before the TC_ constants, since static fields initialize in textual order
   * and each cache takes TYPE in its constructor.
   */
  public static final TypeListIntrinsicTypeCache<LedgerSide> TYPE = new TypeListIntrinsicTypeCache<LedgerSide>("LedgerSide");
  public static final LedgerSideCache TC_CREDIT = new LedgerSideCache(TYPE, "credit");
  public static final LedgerSideCache TC_DEBIT = new LedgerSideCache(TYPE, "debit");
  

  /**
   * Looks up a key by its code, for example "credit" for the same key TC_CREDIT.get() yields.
   */
  public static LedgerSide getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  public static List<LedgerSide> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  public LedgerSide(ITypeList typeList, String code) {
    super(typeList, code);
  }
  
  /**
   * Deserialization swaps the copy for the key looked up by its code, so a deserialized side still
   * compares equal to TC_CREDIT.get() or TC_DEBIT.get(), as LedgerSideUtil.flip relies on.
   */
  public Object readResolve() {
    return getTypeKey(getCode());
  }
}
