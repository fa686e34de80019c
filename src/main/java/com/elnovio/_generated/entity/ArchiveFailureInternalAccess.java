package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ArchiveFailure;

/**
 * Holder for the friend accessor that entity.ArchiveFailure registers; it is never instantiated.
 */
public class ArchiveFailureInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<ArchiveFailure, ArchiveFailureInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ArchiveFailure, ArchiveFailureInternal>>(ArchiveFailure.class);

  private ArchiveFailureInternalAccess() {
  }
}
