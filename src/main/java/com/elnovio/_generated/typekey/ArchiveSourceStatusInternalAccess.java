package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ArchiveSourceStatus;

/**
 * Holder for the friend accessor that typekey.ArchiveSourceStatus registers; it is never instantiated.
 */
public class ArchiveSourceStatusInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ArchiveSourceStatus>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ArchiveSourceStatus>>(ArchiveSourceStatus.class);

  private ArchiveSourceStatusInternalAccess() {
  }
}
