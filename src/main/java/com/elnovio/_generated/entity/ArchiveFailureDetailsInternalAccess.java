/*
 * Exposes one static accessor whose type pairs ArchiveFailureDetails with its
 * ArchiveFailureDetailsInternal view, built from ArchiveFailureDetails.class.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ArchiveFailureDetails;

/**
 * Holder for the friend accessor that entity.ArchiveFailureDetails registers; it is never instantiated.
 */
public class ArchiveFailureDetailsInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<ArchiveFailureDetails, ArchiveFailureDetailsInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ArchiveFailureDetails, ArchiveFailureDetailsInternal>>(ArchiveFailureDetails.class);

  /**
   * Private and empty, so only the static field is usable.
   */
  private ArchiveFailureDetailsInternalAccess() {
  }
}
