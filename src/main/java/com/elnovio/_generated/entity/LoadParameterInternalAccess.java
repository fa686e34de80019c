package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.LoadParameter;

/**
 * Holder for the friend accessor that entity.LoadParameter registers; it is never instantiated.
 */
public class LoadParameterInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<LoadParameter, LoadParameterInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<LoadParameter, LoadParameterInternal>>(LoadParameter.class);

  private LoadParameterInternalAccess() {
  }
}
