package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.EntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.EffDatedBranch;

/**
 * Holder for the friend accessor that entity.EffDatedBranch registers; it is never instantiated.
 */
public class EffDatedBranchInternalAccess {
  public static final FriendAccessor<EntityFriendAccess<EffDatedBranch, EffDatedBranchInternal>> FRIEND_ACCESSOR = new FriendAccessor<EntityFriendAccess<EffDatedBranch, EffDatedBranchInternal>>(EffDatedBranch.class);

  private EffDatedBranchInternalAccess() {
  }
}
