package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.LoadStepType;

/**
 * Holder for the friend accessor that typekey.LoadStepType registers; it is never instantiated.
 */
public class LoadStepTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<LoadStepType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<LoadStepType>>(LoadStepType.class);

  private LoadStepTypeInternalAccess() {
  }
}
