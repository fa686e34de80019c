/*
 * Exposes a single static accessor whose generic types pair LoadIntegrityCheck with
 * LoadIntegrityCheckInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.LoadIntegrityCheck;

/**
 * Holder for the friend accessor that entity.LoadIntegrityCheck registers; it is never instantiated.
 */
public class LoadIntegrityCheckInternalAccess {
  /**
   * Initialized once, keyed by LoadIntegrityCheck.class.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<LoadIntegrityCheck, LoadIntegrityCheckInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<LoadIntegrityCheck, LoadIntegrityCheckInternal>>(LoadIntegrityCheck.class);

  private LoadIntegrityCheckInternalAccess() {
  }
}
