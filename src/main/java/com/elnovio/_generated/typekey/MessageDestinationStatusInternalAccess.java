package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.MessageDestinationStatus;

/**
 * Holder for the friend accessor that typekey.MessageDestinationStatus registers; it is never instantiated.
 */
public class MessageDestinationStatusInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<MessageDestinationStatus>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<MessageDestinationStatus>>(MessageDestinationStatus.class);

  private MessageDestinationStatusInternalAccess() {
  }
}
