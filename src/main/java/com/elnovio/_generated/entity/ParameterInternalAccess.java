package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Parameter;

/**
 * Holder for the friend accessor that entity.Parameter registers; it is never instantiated.
 */
public class ParameterInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<Parameter, ParameterInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<Parameter, ParameterInternal>>(Parameter.class);

  private ParameterInternalAccess() {
  }
}
