package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Attribute;

/**
 * Holder for the friend accessor that entity.Attribute registers; it is never instantiated.
 */
public class AttributeInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<Attribute, AttributeInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<Attribute, AttributeInternal>>(Attribute.class);

  private AttributeInternalAccess() {
  }
}
