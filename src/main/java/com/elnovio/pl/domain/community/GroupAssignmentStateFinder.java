/*
 * Looks up the assignment state of a group by its key, optionally narrowed by group type and the
 * internalOnly flag. It also filters a list of group keys down to those whose state matches.
 */
package com.elnovio.pl.domain.community;

import entity.GroupAssignmentState;

import gw.pl.persistence.core.Key;

import java.util.List;

import typekey.GroupType;

/**
 * The finder interface for the group_assignmentstate table
 */
public interface GroupAssignmentStateFinder {
    public GroupAssignmentState findByGroupId(Key id, boolean internalOnly);

    public GroupAssignmentState findByGroupId(Key id, GroupType objectType, boolean internalOnly);

    public List<Key> getGroupsMatchingState(List<Key> groupIds, GroupType objectType, boolean internalOnly);
}
