/*
 * Sorts group memberships by their users: each `GroupUser` is unwrapped, and `UserComparator`'s
 * precalculated comparison data for that user is reused.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.system.util.TwoPassComparator;

import entity.GroupUser;

public class GroupUserComparator extends UserComparator
{
  @Override
  public TwoPassComparator.TwoPassComparisonData precalculateComparisonData(Object o) {
    GroupUser groupUser = (GroupUser)o;

    return super.precalculateComparisonData(groupUser.getUser());
  }
}
