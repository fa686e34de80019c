package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.NameCriteria;

/**
 * Holder for the friend accessor that entity.NameCriteria registers; it is never instantiated.
 */
public class NameCriteriaInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<NameCriteria, NameCriteriaInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<NameCriteria, NameCriteriaInternal>>(NameCriteria.class);

  private NameCriteriaInternalAccess() {
  }
}
