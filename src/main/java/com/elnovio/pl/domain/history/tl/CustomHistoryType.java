package com.elnovio.pl.domain.history.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Binds this class to the typekey.CustomHistoryType typelist by name.
 */
@TypeListName(name = "typekey.CustomHistoryType")
@SuppressWarnings("serial")
public final class CustomHistoryType extends TypeKeyImpl
{
  public CustomHistoryType(ITypeList typeList, String name)
  {
    super(typeList, name);
  }

  /**
   * Holds one typelist and code pair; get() returns the matching key cast to CustomHistoryType.
   */
  public static class CustomHistoryTypeCache extends TypeKeyCache
  {

    public CustomHistoryTypeCache(TypeListIntrinsicTypeCache typeList, String code)
    {
      super(typeList, code);
    }
    
    public CustomHistoryType get()
    {
      return (CustomHistoryType) super.getKey();
    }
  }

  /**
   * No TC_ constants are declared, so codes in this typelist are reached by string through
   * getTypeKey.
   */
  public static final TypeListIntrinsicTypeCache<CustomHistoryType> TYPE = new TypeListIntrinsicTypeCache<CustomHistoryType>("CustomHistoryType");

  /**
   * Returns the typecode with the specified code in the CustomHistoryType TypeList
   *
   * @param code the code of the CustomHistoryType to return.
   * @return the CustomHistoryType with the given code
   */
  public static CustomHistoryType getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }

  /**
   * Returns the TypeKeys for all TypeKeys in the CustomHistoryType TypeList.
   *
   * @return all CustomHistoryType typekeys
   */
  public static List<CustomHistoryType> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public Object readResolve() {
    // Swaps a deserialized copy for the key registered under the same code, so keys compare by
    // identity after deserialization.
    return getTypeKey(this.getCode());
  }
}
