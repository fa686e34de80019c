/*
 * Typed wrapper for the DateSearchType typelist, with two named handles for the codes enteredrange
 * and fromlist. Code lookup, the sorted list of all keys and readResolve all go through TYPE, so
 * they return the typelist's own instances.
 */
package com.elnovio.pl.system.gosu.entity.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.DateSearchType")
public final class DateSearchType extends TypeKeyImpl 
{
  public static class DateSearchTypeCache extends TypeKeyCache {
    public DateSearchTypeCache(final TypeListIntrinsicTypeCache parentCache, final String code) {
      super(parentCache, code);
    }
  
    public final DateSearchType get() {
      return (DateSearchType) super.getKey();
    }
  }
    
  public static final TypeListIntrinsicTypeCache<DateSearchType> TYPE = new TypeListIntrinsicTypeCache<DateSearchType>("DateSearchType");
  /**
   * Each handle stores only the typelist and its code; call get() to obtain the typekey. TYPE is
   * declared first, so it is already set when these handles are built.
   */
  public static final DateSearchType.DateSearchTypeCache TC_ENTEREDRANGE = new DateSearchTypeCache(TYPE, "enteredrange");
  public static final DateSearchType.DateSearchTypeCache TC_FROMLIST = new DateSearchTypeCache(TYPE, "fromlist");

  public DateSearchType(final ITypeList type, final String code) {
    super(type, code);
  }

  public static DateSearchType getTypeKey(final String code) {
    return TYPE.get().getTypeKey(code);
  }

  /**
    * Returns all typekeys, sorted.
    */
  public static List<DateSearchType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  public Object readResolve() {
    return DateSearchType.getTypeKey(this.getCode());
  }
}
