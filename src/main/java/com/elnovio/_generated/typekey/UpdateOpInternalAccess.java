package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.UpdateOp;

/**
 * Holder for the friend accessor that typekey.UpdateOp registers; it is never instantiated.
 */
public class UpdateOpInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<UpdateOp>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<UpdateOp>>(UpdateOp.class);

  private UpdateOpInternalAccess() {
  }
}
