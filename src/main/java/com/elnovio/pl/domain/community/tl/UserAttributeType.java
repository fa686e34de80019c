/*
 * Typed keys for the UserAttributeType type list, with one named code, "default", held by
 * TC_DEFAULT. Its get() casts the key the base cache resolves, and the static lookups and
 * readResolve reach the list through TYPE.get().
 */
package com.elnovio.pl.domain.community.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Community - used in conjunction with User
 * <p/>
 *
 * Defines different types of user attributes that users may have
 *
 *
 */
@TypeListName(name = "typekey.UserAttributeType")
public final class UserAttributeType extends TypeKeyImpl
{
   /**
   * For typesafe blk functions
   */
  public static class UserAttributeTypeCache extends TypeKeyCache
  {
    public UserAttributeTypeCache( TypeListIntrinsicTypeCache dayOfTheWeekTypeCache, String strCode )
    {
      super( dayOfTheWeekTypeCache, strCode);
    }

    public UserAttributeType get()
    {
      return (UserAttributeType) super.getKey();
    }
  }

  public static final TypeListIntrinsicTypeCache<UserAttributeType> TYPE = new TypeListIntrinsicTypeCache<UserAttributeType> ( "UserAttributeType" );

  /**
   * This must stay below TYPE, because static initialisation follows textual order and an earlier
   * placement would pass a null TYPE.
   */
  public static final UserAttributeTypeCache TC_DEFAULT = new UserAttributeTypeCache(TYPE,  "default");

  public UserAttributeType(ITypeList type, String strCode) {
    super(type, strCode);
  }

   public static UserAttributeType getTypeKey( String strCode) {
    // The code is passed unchanged, so a null or unknown code gets whatever the list's getTypeKey
    // does with it.
    return TYPE.get().getTypeKey(strCode);
  }

  public static List<UserAttributeType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys( true );
  }

  @Override
  public Object readResolve() {
    return getTypeKey(getCode());
  }
}
