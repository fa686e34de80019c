/*
 * When a user leaves a group, these steps delete the assignment states that membership produced.
 * First, walk from that group up to its root. Next, cut the chain at the first group shared with
 * any of the user's remaining memberships. Then query the user's assignment states on the groups
 * below the cut. Finally, delete those on the left group itself or on ancestors that include
 * subgroups.
 */
package com.elnovio.pl.domain.community.impl;

import entity.Group;
import entity.GroupAssignmentState;
import entity.GroupUser;
import entity.GroupUserAssignmentState;
import entity.User;

import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.pl.persistence.core.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Removes the GroupUserAssignmentStates of a user that belong to a group and to
 * those of its ancestors that the user's remaining group memberships do not keep.
 */
class GroupUserAssignmentStateUtil {

  /**
   * Returns how many states were deleted; deletion goes through the bundle passed in.
   */
  static int removeGroupUserAssignments(Bundle bundle, Group thisGroup, User user) {
    int removed = 0;
    Query<GroupUserAssignmentState> query = groupUserAssignmentStateQuery(user, groupsForRemovingUserAssignment(bundle, thisGroup, user));
    for (GroupUserAssignmentState groupUserAssignmentState : query.select()) {
      GroupAssignmentState groupAssignmentState = groupUserAssignmentState.getGroupAssignmentState();
      Group group = groupAssignmentState.getGroup();
      // We're only deleting things relevant to the GroupUser relationship that
      // was ended.  We're not deleting things that exist because of other parts
      // of the chain.
      if (group.equals(thisGroup) || groupAssignmentState.isIncludeSubGroups()) {
        bundle.delete(groupUserAssignmentState);
        removed++;
      }
    }
    return removed;
  }

  /**
   * Joins from each user assignment state to its `GroupAssignmentState` and keeps those whose
   * group is in the given list.
   */
  private static Query<GroupUserAssignmentState> groupUserAssignmentStateQuery(User user, List<Group> markedAncestors) {
    Query<GroupUserAssignmentState> query = Queries.createQuery(GroupUserAssignmentState.TYPE.get());
    query.compare(GroupUserAssignmentState.USER_PROP.get(), Relop.Equals, user)
        .join(GroupUserAssignmentState.GROUP_PROP.get()).compareIn(GroupAssignmentState.GROUP_PROP.get(), markedAncestors);
    return query;
  }

  /**
   * Index 0 is the group itself and the last entry is the root; a group without a parent gives a
   * one-element list.
   */
  private static List<Group> ancestors(Group group) {
    List<Group> result = new ArrayList<>();
    for(Group ancestor = group; ancestor != null; ancestor = ancestor.getParent()) {
      result.add(ancestor);
    }
    return result;
  }

  private static List<Group> groupsForRemovingUserAssignment(Bundle bundle, Group thisGroup, User user) {
    final List<Group> groupsForRemovingUserAssignment;
    List<Group> ancestors = ancestors(thisGroup);

    // Starting at the full size means that, with no other memberships, every ancestor including
    // `thisGroup` is returned.
    int sparedIx = ancestors.size();
    Collection<Group> notRemovedGroups =
        Arrays.stream(user.getGroupUsers())
            .filter(gu -> !bundle.getRemovedBeans().contains(gu))
            .map(GroupUser::getGroup)
            .collect(Collectors.toList());
    for (Group g : notRemovedGroups) {
      // Memberships in `thisGroup` itself are skipped. Each other group can only lower `sparedIx`,
      // because the search stops below the current value. Example: ancestors [Team, Dept, Root]
      // plus a remaining membership in Dept gives index 1, so only Team is returned.
      sparedIx = g.equals(thisGroup) ? sparedIx : indexOfCommonAncestor(g, ancestors, sparedIx);
    }

    // Groups from `sparedIx` upward are shared with a remaining membership and are left out.
    groupsForRemovingUserAssignment = ancestors.subList(0, sparedIx);
    return groupsForRemovingUserAssignment;
  }

  /**
   * Finds the first index whose group equals `group` or for which `isAncestor(group)` holds. When
   * nothing matches it returns `endIndex` unchanged.
   */
  private static int indexOfCommonAncestor(Group group, List<Group> ancestors, int endIndex) {
    return IntStream.range(0, endIndex)
        .filter(i ->
            ancestors.get(i).equals(group) || ancestors.get(i).isAncestor(group))
        .findFirst().orElse(endIndex);
  }
}
