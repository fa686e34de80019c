/*
 * Holds a single static accessor whose generic types pair LoadCallbackResult with
 * LoadCallbackResultInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.LoadCallbackResult;

/**
 * Holder for the friend accessor that entity.LoadCallbackResult registers; it is never instantiated.
 */
public class LoadCallbackResultInternalAccess {
  /**
   * Created once and keyed by LoadCallbackResult.class.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<LoadCallbackResult, LoadCallbackResultInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<LoadCallbackResult, LoadCallbackResultInternal>>(LoadCallbackResult.class);

  private LoadCallbackResultInternalAccess() {
  }
}
