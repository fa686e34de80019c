package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.UserExperienceType;

/**
 * Holder for the friend accessor that typekey.UserExperienceType registers; it is never instantiated.
 */
public class UserExperienceTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<UserExperienceType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<UserExperienceType>>(UserExperienceType.class);

  private UserExperienceTypeInternalAccess() {
  }
}
