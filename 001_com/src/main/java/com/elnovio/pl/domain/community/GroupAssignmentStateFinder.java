/*
 * Declares lookups of group assignment state: one state by group key, with or without a group
 * type, and a method that returns group keys drawn from a given key list. Each method takes a
 * forUpdate flag.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.assignment.GroupAssignmentStateBase;
import com.elnovio.pl.domain.community.tl.GroupType;

import java.util.List;

public interface GroupAssignmentStateFinder
{
  public GroupAssignmentStateBase findByGroupId(Key groupId, boolean forUpdate);
  public GroupAssignmentStateBase findByGroupId(Key groupId, GroupType groupType, boolean forUpdate);
  public List<Key> getGroupsMatchingState(List<Key> groupIds, GroupType groupType, boolean forUpdate);
}
