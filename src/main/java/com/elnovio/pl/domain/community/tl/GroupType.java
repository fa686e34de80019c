/*
 * Typed keys for the GroupType type list, where TC_ROOT, with code "root", is the only named
 * constant and its get() casts the key the base cache resolves. The static lookups and readResolve
 * all reach the list through TYPE.get().
 */
package com.elnovio.pl.domain.community.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Community - used in conjunction with Group
 * <p/>
 *
 * Types of Account groups
 *
 *
 */
@TypeListName(name = "typekey.GroupType")
public final class GroupType extends TypeKeyImpl
{
   /**
   * For typesafe blk functions
   */
  public static class GroupTypeCache extends TypeKeyCache
  {
    public GroupTypeCache( TypeListIntrinsicTypeCache dayOfTheWeekTypeCache, String strCode )
    {
      super( dayOfTheWeekTypeCache, strCode);
    }

    public GroupType get()
    {
      return (GroupType) super.getKey();
    }
  }

  public static final TypeListIntrinsicTypeCache<GroupType> TYPE = new TypeListIntrinsicTypeCache<GroupType> ( "GroupType" );

  /**
   * Declared after TYPE so the constructor receives an initialised TYPE rather than null.
   */
  public static final GroupTypeCache TC_ROOT = new GroupTypeCache(TYPE,  "root");

  public GroupType(ITypeList type, String strCode) {
    super(type, strCode);
  }

  public static GroupType getTypeKey( String strCode) {
    return TYPE.get().getTypeKey(strCode);
  }

  public static List<GroupType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys( true );
  }

  @Override
  public Object readResolve() {
    // A deserialized instance is replaced by the list's key for the same code.
    return getTypeKey(getCode());
  }
}
