package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.EntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.EventAware;

/**
 * Holder for the friend accessor that entity.EventAware registers; it is never instantiated.
 */
public class EventAwareInternalAccess {
  public static final FriendAccessor<EntityFriendAccess<EventAware, EventAwareInternal>> FRIEND_ACCESSOR = new FriendAccessor<EntityFriendAccess<EventAware, EventAwareInternal>>(EventAware.class);

  private EventAwareInternalAccess() {
  }
}
