package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.QuestionSetType;

/**
 * Holder for the friend accessor that typekey.QuestionSetType registers; it is never instantiated.
 */
public class QuestionSetTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<QuestionSetType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<QuestionSetType>>(QuestionSetType.class);

  private QuestionSetTypeInternalAccess() {
  }
}
