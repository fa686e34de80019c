package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.BlobColDataDist;

/**
 * Holder for the friend accessor that entity.BlobColDataDist registers; it is never instantiated.
 */
public class BlobColDataDistInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<BlobColDataDist, BlobColDataDistInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<BlobColDataDist, BlobColDataDistInternal>>(BlobColDataDist.class);

  private BlobColDataDistInternalAccess() {
  }
}
