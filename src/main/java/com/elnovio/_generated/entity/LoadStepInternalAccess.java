package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.LoadStep;

/**
 * Holder for the friend accessor that entity.LoadStep registers; it is never instantiated.
 */
public class LoadStepInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<LoadStep, LoadStepInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<LoadStep, LoadStepInternal>>(LoadStep.class);

  private LoadStepInternalAccess() {
  }
}
