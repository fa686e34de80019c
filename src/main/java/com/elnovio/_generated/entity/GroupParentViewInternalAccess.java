package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.GroupParentView;

/**
 * Holder for the friend accessor that entity.GroupParentView registers; it is never instantiated.
 */
public class GroupParentViewInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<GroupParentView, GroupParentViewInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<GroupParentView, GroupParentViewInternal>>(GroupParentView.class);

  private GroupParentViewInternalAccess() {
  }
}
