/*
 * Typekey class for the DateBinDataType typelist. TC_BOOLEAN and TC_TYPEKEY are caches that
 * resolve the codes "Boolean" and "Typekey" through the shared TYPE cache. getTypeKey and
 * getAllTypeKeys also look keys up through TYPE.get(). readResolve replaces a deserialized object
 * with the instance that getTypeKey returns for its code.
 */
package com.elnovio.pl.system.database;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.DateBinDataType")
public final class DateBinDataType extends TypeKeyImpl
{
  public static class DateBinDataTypeCache extends TypeKeyCache
  {
    public DateBinDataTypeCache(TypeListIntrinsicTypeCache cache, String code)
    {
      super(cache, code);
    }

    /**
     * Casts the key held by TypeKeyCache to DateBinDataType, so callers get the typed instance
     * without a cast of their own.
     */
    public DateBinDataType get()
    {
      return (DateBinDataType) super.getKey();
    }
  }

  // The TYPE Cache and the specific Type Caches
  public static final TypeListIntrinsicTypeCache<DateBinDataType> TYPE = new TypeListIntrinsicTypeCache<DateBinDataType>("DateBinDataType");
  public static final DateBinDataTypeCache TC_BOOLEAN = new DateBinDataTypeCache(TYPE, "Boolean");
  public static final DateBinDataTypeCache TC_TYPEKEY = new DateBinDataTypeCache(TYPE, "Typekey");

  // Constructor
  public DateBinDataType(ITypeList type, String code)
  {
    super(type, code);
  }

  public static DateBinDataType getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }

  public static List<DateBinDataType> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }

  /**
   * Replaces a deserialized typekey with the instance looked up by its code.
   */
  public Object readResolve()
  {
    return getTypeKey(getCode());
  }
}
