package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.system.internal.FriendAccessor;

import gw.api.assignment.AssignmentPopup;

public class AssignmentPopupAccessor
{
  private AssignmentPopupAccessor()
  { /* Do not instantiate */ }

  /**
   * Lets AssignmentPopup's own assignment code reach its private search selection check.
   */
  public static final FriendAccessor<FriendAccess> FRIEND_ACCESSOR = new FriendAccessor<FriendAccess>(AssignmentPopup.class);

  public interface FriendAccess
  {
    public boolean isNotValidSearchSelection(AssignmentPopup assignmentPopup);
  }
}
