package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Message;

/**
 * Holder for the friend accessor that entity.Message registers; it is never instantiated.
 */
public class MessageInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<Message, MessageInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<Message, MessageInternal>>(Message.class);

  private MessageInternalAccess() {
  }
}
