package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.NoteType;

/**
 * Holder for the friend accessor that typekey.NoteType registers; it is never instantiated.
 */
public class NoteTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<NoteType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<NoteType>>(NoteType.class);

  private NoteTypeInternalAccess() {
  }
}
