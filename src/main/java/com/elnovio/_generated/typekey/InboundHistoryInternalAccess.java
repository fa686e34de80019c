package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.InboundHistory;

/**
 * Holder for the friend accessor that typekey.InboundHistory registers; it is never instantiated.
 */
public class InboundHistoryInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<InboundHistory>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<InboundHistory>>(InboundHistory.class);

  private InboundHistoryInternalAccess() {
  }
}
