package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.RolePrivilege;

/**
 * Holder for the friend accessor that entity.RolePrivilege registers; it is never instantiated.
 */
public class RolePrivilegeInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<RolePrivilege, RolePrivilegeInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<RolePrivilege, RolePrivilegeInternal>>(RolePrivilege.class);

  private RolePrivilegeInternalAccess() {
  }
}
