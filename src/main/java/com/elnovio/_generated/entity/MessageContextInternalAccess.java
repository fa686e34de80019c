package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.MessageContext;

/**
 * Holder for the friend accessor that entity.MessageContext registers; it is never instantiated.
 */
public class MessageContextInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<MessageContext, MessageContextInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<MessageContext, MessageContextInternal>>(MessageContext.class);

  private MessageContextInternalAccess() {
  }
}
