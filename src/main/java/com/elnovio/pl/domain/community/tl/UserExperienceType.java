package com.elnovio.pl.domain.community.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Community - used in Conjunction with User
 * <p/>
 *
 * To describe the amount of experience a user has
 *
 *
 */
@TypeListName(name = "typekey.UserExperienceType")
public final class UserExperienceType extends TypeKeyImpl
{

  /**
   * For typesafe blk functions
   */
  public static class UserExperienceTypeCache extends TypeKeyCache
  {
    public UserExperienceTypeCache( TypeListIntrinsicTypeCache dayOfTheWeekTypeCache, String strCode )
    {
      super( dayOfTheWeekTypeCache, strCode);
    }

    public UserExperienceType get()
    {
      return (UserExperienceType) super.getKey();
    }
  }

  /**
   * No constants are declared, so keys are reached only by code through getTypeKey or
   * getAllTypeKeys.
   */
  public static final TypeListIntrinsicTypeCache<UserExperienceType> TYPE = new TypeListIntrinsicTypeCache<UserExperienceType> ( "UserExperienceType" );

  public UserExperienceType(ITypeList type, String strCode) {
    super(type, strCode);
  }

  /**
   * Returns whatever the list returns for the code; a key of another class throws
   * ClassCastException.
   */
  public static UserExperienceType getTypeKey( String strCode) {
    return TYPE.get().getTypeKey(strCode);
  }

  public static List<UserExperienceType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys( true );
  }

  /**
   * Deserialized keys are replaced by the code lookup result.
   */
  @Override
  public Object readResolve() {
    return getTypeKey(getCode());
  }
}
