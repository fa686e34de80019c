package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ScriptParameter;

/**
 * Holder for the friend accessor that entity.ScriptParameter registers; it is never instantiated.
 */
public class ScriptParameterInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<ScriptParameter, ScriptParameterInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ScriptParameter, ScriptParameterInternal>>(ScriptParameter.class);

  private ScriptParameterInternalAccess() {
  }
}
