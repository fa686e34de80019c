package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.LoadEncryptChunk;

/**
 * Holder for the friend accessor that entity.LoadEncryptChunk registers; it is never instantiated.
 */
public class LoadEncryptChunkInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<LoadEncryptChunk, LoadEncryptChunkInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<LoadEncryptChunk, LoadEncryptChunkInternal>>(LoadEncryptChunk.class);

  private LoadEncryptChunkInternalAccess() {
  }
}
