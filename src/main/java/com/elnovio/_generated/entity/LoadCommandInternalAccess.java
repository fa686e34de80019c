package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.LoadCommand;

/**
 * Holder for the friend accessor that entity.LoadCommand registers; it is never instantiated.
 */
public class LoadCommandInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<LoadCommand, LoadCommandInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<LoadCommand, LoadCommandInternal>>(LoadCommand.class);

  private LoadCommandInternalAccess() {
  }
}
