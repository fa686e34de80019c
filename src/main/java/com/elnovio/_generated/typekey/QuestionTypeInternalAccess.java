package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.QuestionType;

/**
 * Holder for the friend accessor that typekey.QuestionType registers; it is never instantiated.
 */
public class QuestionTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<QuestionType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<QuestionType>>(QuestionType.class);

  private QuestionTypeInternalAccess() {
  }
}
