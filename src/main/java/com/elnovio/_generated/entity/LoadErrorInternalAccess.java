package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.LoadError;

/**
 * Holder for the friend accessor that entity.LoadError registers; it is never instantiated.
 */
public class LoadErrorInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<LoadError, LoadErrorInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<LoadError, LoadErrorInternal>>(LoadError.class);

  private LoadErrorInternalAccess() {
  }
}
