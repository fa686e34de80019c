package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Note;

/**
 * Holder for the friend accessor that entity.Note registers; it is never instantiated.
 */
public class NoteInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<Note, NoteInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<Note, NoteInternal>>(Note.class);

  private NoteInternalAccess() {
  }
}
