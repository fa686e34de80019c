package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ManageWorkflowActionType;

/**
 * Holder for the friend accessor that typekey.ManageWorkflowActionType registers; it is never instantiated.
 */
public class ManageWorkflowActionTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ManageWorkflowActionType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ManageWorkflowActionType>>(ManageWorkflowActionType.class);

  private ManageWorkflowActionTypeInternalAccess() {
  }
}
