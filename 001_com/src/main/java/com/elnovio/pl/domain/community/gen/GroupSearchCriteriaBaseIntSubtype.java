/*
 * Typekey class for the GroupSearchCriteriaBase type list, which the static TYPE cache resolves by
 * name. Code lookups, the full key list and readResolve all go through that cache rather than
 * building keys directly.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.SubtypeKey;

import gw.entity.ITypeList;

import java.util.List;

@SuppressWarnings("unchecked")
public final class GroupSearchCriteriaBaseIntSubtype extends SubtypeKey {
  /**
   * Binds one type list and code to a cache entry; get() casts the key the base cache returns to
   * this class.
   */
  public static class GroupSearchCriteriaIntSubtypeCache extends TypeKeyCache
  {
    public GroupSearchCriteriaIntSubtypeCache(final TypeListIntrinsicTypeCache typelist, final String code) {
      super(typelist, code);
    }

    public GroupSearchCriteriaBaseIntSubtype get() {
      return (GroupSearchCriteriaBaseIntSubtype) super.getKey();
    }
  }

  public final static TypeListIntrinsicTypeCache TYPE =
          new TypeListIntrinsicTypeCache<GroupSearchCriteriaBaseIntSubtype>("GroupSearchCriteriaBase");
  public final static GroupSearchCriteriaIntSubtypeCache TC_GROUPSEARCHCRITERIA =
          new GroupSearchCriteriaIntSubtypeCache(TYPE, "GroupSearchCriteriaBase");

  public GroupSearchCriteriaBaseIntSubtype(final ITypeList typelist, final String code) {
    super(typelist, code);
  }

  public static GroupSearchCriteriaBaseIntSubtype getTypeKey(final String code) {
    return (GroupSearchCriteriaBaseIntSubtype) TYPE.get().getTypeKey(code);
  }

  public static List getAllTypeKeys() {
    return TYPE.get().getTypeKeys();
  }

  /**
   * Java deserialization calls this, and the object just read is replaced by whatever getTypeKey
   * returns for its code.
   */
  @Override
  public Object readResolve() {
    return getTypeKey(this.getCode());
  }
}
