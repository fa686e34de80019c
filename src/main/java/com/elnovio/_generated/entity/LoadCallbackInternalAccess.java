package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.LoadCallback;

/**
 * Holder for the friend accessor that entity.LoadCallback registers; it is never instantiated.
 */
public class LoadCallbackInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<LoadCallback, LoadCallbackInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<LoadCallback, LoadCallbackInternal>>(LoadCallback.class);

  private LoadCallbackInternalAccess() {
  }
}
