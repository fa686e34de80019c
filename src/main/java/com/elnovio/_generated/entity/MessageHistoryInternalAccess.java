package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.MessageHistory;

/**
 * Holder for the friend accessor that entity.MessageHistory registers; it is never instantiated.
 */
public class MessageHistoryInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<MessageHistory, MessageHistoryInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<MessageHistory, MessageHistoryInternal>>(MessageHistory.class);

  private MessageHistoryInternalAccess() {
  }
}
