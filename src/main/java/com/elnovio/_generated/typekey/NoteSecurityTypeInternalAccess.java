package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.NoteSecurityType;

/**
 * Holder for the friend accessor that typekey.NoteSecurityType registers; it is never instantiated.
 */
public class NoteSecurityTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<NoteSecurityType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<NoteSecurityType>>(NoteSecurityType.class);

  private NoteSecurityTypeInternalAccess() {
  }
}
