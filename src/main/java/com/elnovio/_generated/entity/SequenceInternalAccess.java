package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Sequence;

/**
 * Holder for the friend accessor that entity.Sequence registers; it is never instantiated.
 */
public class SequenceInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<Sequence, SequenceInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<Sequence, SequenceInternal>>(Sequence.class);

  private SequenceInternalAccess() {
  }
}
