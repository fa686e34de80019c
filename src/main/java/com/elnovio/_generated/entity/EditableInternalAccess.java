package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.EntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Editable;

/**
 * Holder for the friend accessor that entity.Editable registers; it is never instantiated.
 */
public class EditableInternalAccess {
  public static final FriendAccessor<EntityFriendAccess<Editable, EditableInternal>> FRIEND_ACCESSOR = new FriendAccessor<EntityFriendAccess<Editable, EditableInternal>>(Editable.class);

  private EditableInternalAccess() {
  }
}
