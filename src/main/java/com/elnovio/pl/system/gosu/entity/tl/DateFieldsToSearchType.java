/*
 * Gives typed Java access to the DateFieldsToSearchType typelist: TYPE resolves the list by name,
 * getTypeKey fetches one entry by code, and getAllTypeKeys returns every entry in sorted order. No
 * per-code constants are declared, so entries are reached only through code lookups.
 */
package com.elnovio.pl.system.gosu.entity.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.DateFieldsToSearchType")
public final class DateFieldsToSearchType extends TypeKeyImpl 
{
  public static class DateFieldsToSearchTypeCache extends TypeKeyCache {
    public DateFieldsToSearchTypeCache(final TypeListIntrinsicTypeCache parentCache, final String code) {
      super(parentCache, code);
    }
  
    public final DateFieldsToSearchType get() {
      return (DateFieldsToSearchType) super.getKey();
    }
  }
    
  public static final TypeListIntrinsicTypeCache<DateFieldsToSearchType> TYPE = new TypeListIntrinsicTypeCache<DateFieldsToSearchType>("DateFieldsToSearchType");

  public DateFieldsToSearchType(final ITypeList type, final String code) {
    super(type, code);
  }

  public static DateFieldsToSearchType getTypeKey(final String code) {
    // Delegates to the resolved typelist, which decides the result for an unknown code.
    return TYPE.get().getTypeKey(code);
  }

  /**
    * Returns all typekeys, sorted.
    */
  public static List<DateFieldsToSearchType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  /**
   * Serialization hook that swaps a deserialized copy for the instance the typelist returns for
   * the same code, so deserialized keys share that instance.
   */
  public Object readResolve() {
    // Looks up this object's code again so deserialization yields the typelist's instance rather
    // than a separate copy.
    return DateFieldsToSearchType.getTypeKey(this.getCode());
  }
}
