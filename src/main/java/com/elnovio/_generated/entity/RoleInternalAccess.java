package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Role;

/**
 * Holder for the friend accessor that entity.Role registers; it is never instantiated.
 */
public class RoleInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<Role, RoleInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<Role, RoleInternal>>(Role.class);

  private RoleInternalAccess() {
  }
}
