package com.elnovio.pl.domain.history.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Binds this class to the typekey.HistoryType typelist by name.
 */
@TypeListName(name = "typekey.HistoryType")
@SuppressWarnings("serial")
public final class HistoryType extends TypeKeyImpl
{
  public HistoryType(ITypeList typeList, String name)
  {
    super(typeList, name);
  }

  /**
   * Holds one typelist and code pair; get() returns the matching key cast to HistoryType.
   */
  public static class HistoryTypeCache extends TypeKeyCache
  {

    public HistoryTypeCache(TypeListIntrinsicTypeCache typeList, String code)
    {
      super(typeList, code);
    }
    
    public HistoryType get()
    {
      return (HistoryType) super.getKey();      
    }
  }

  public static final TypeListIntrinsicTypeCache<HistoryType> TYPE = new TypeListIntrinsicTypeCache<HistoryType>("HistoryType");
  /**
   * Each constant stores only the code string; the code must match a typecode in the HistoryType
   * typelist for get() to return it.
   */
  public static final HistoryTypeCache TC_APPROVAL = new HistoryTypeCache(TYPE, "approval");
  public static final HistoryTypeCache TC_CUSTOM = new HistoryTypeCache(TYPE, "custom");
  public static final HistoryTypeCache TC_POLICYEDITED = new HistoryTypeCache(TYPE, "policyedited");

  /**
   * Returns the typecode with the specified code in the HistoryType TypeList
   *
   * @param code the code of the HistoryType to return.
   * @return the HistoryType with the given code
   */
  public static HistoryType getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }

  /**
   * Returns the TypeKeys for all TypeKeys in the HistoryType TypeList.
   *
   * @return all HistoryType typekeys
   */
  public static List<HistoryType> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public Object readResolve()
  {
    // Swaps a deserialized copy for the key registered under the same code, so keys compare by
    // identity after deserialization.
    return getTypeKey(this.getCode());
  }
}
