package com.elnovio.pl.system.messaging.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * @give.internal This typekey domain is not expected to be extensible.
 */
@SuppressWarnings("serial")
@TypeListName(name = "typekey.ErrorCategory")
public final class ErrorCategory extends TypeKeyImpl {

  /**
   * Holds one ErrorCategory by code; get casts the key held by the base cache.
   */
  public static class ErrorCategoryCache extends TypeKeyCache {

    public ErrorCategoryCache(TypeListIntrinsicTypeCache cache, String code) {
      super(cache, code);
    }

    public ErrorCategory get() {
      return (ErrorCategory) super.getKey();
    }

  }


  public static final TypeListIntrinsicTypeCache<ErrorCategory> TYPE = new TypeListIntrinsicTypeCache<ErrorCategory>("ErrorCategory");

  public ErrorCategory(ITypeList type, String code) {
    super(type, code);
  }

  public static ErrorCategory getTypeKey(String code) {
    // Looks up the typekey for a code in the typelist, which keeps one instance per code.
    return TYPE.get().getTypeKey(code);
  }

  public static List<ErrorCategory> getAllTypeKeys() {
    return TYPE.get().getTypeKeys( true );
  }

  /**
   * Override of java.io.Serializable.readResolve method to return the
   * unique instance of this typekey.
   *
   * @return unique instance of this typekey
   */

  public Object readResolve() {
    // Deserialization swaps the read copy for the registered instance with the same code, so
    // identity comparisons between typekeys keep working.
    return getTypeKey(getCode());
  }

}
