package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ArchiveFinalStatus;

/**
 * Holder for the friend accessor that typekey.ArchiveFinalStatus registers; it is never instantiated.
 */
public class ArchiveFinalStatusInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ArchiveFinalStatus>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ArchiveFinalStatus>>(ArchiveFinalStatus.class);

  private ArchiveFinalStatusInternalAccess() {
  }
}
