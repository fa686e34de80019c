/*
 * Typekey class for the UserSearchCriteriaBase subtype list, with a typed cache for its one
 * declared key and static lookups by code through the shared TYPE cache.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.SubtypeKey;

import gw.entity.ITypeList;

import java.util.List;

public final class UserSearchCriteriaBaseIntSubtype extends SubtypeKey
{
  public static class UserSearchCriteriaIntSubtypeCache extends TypeKeyCache {
    public UserSearchCriteriaIntSubtypeCache(TypeListIntrinsicTypeCache t, String c) { super(t,c); }
    
    /**
     * Narrows the cached key to this class, so callers of TC_USERSEARCHCRITERIA.get() need no
     * cast.
     */
    public UserSearchCriteriaBaseIntSubtype get() {
      return (UserSearchCriteriaBaseIntSubtype)super.getKey();
    }
  }
  
  public static final TypeListIntrinsicTypeCache TYPE = new TypeListIntrinsicTypeCache("UserSearchCriteriaBase");
  public static final UserSearchCriteriaIntSubtypeCache TC_USERSEARCHCRITERIA = new UserSearchCriteriaIntSubtypeCache(TYPE, "UserSearchCriteriaBase");
  
  public UserSearchCriteriaBaseIntSubtype(ITypeList typelist, String code) { super(typelist, code); }
  
  public static UserSearchCriteriaBaseIntSubtype getTypeKey(String code)
  {
    return (UserSearchCriteriaBaseIntSubtype)TYPE.get().getTypeKey(code);
  }
  
  public static List getAllTypeKeys() {
    return TYPE.get().getTypeKeys();
  }
  
  /**
   * During Java deserialization this swaps the read object for the key looked up by its code, so
   * callers keep getting the instance held by the type list.
   */
  public Object readResolve() { return getTypeKey(getCode()); }
}
