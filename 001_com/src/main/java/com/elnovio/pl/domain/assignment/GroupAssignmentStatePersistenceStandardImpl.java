/*
 * Refreshes a group's assignment state from the database and reconciles its per-user entries with
 * current group membership, yielding a RoundRobinUserState. Plain lookups delegate to the finder
 * from PLDependencies. prepareGroupAssignmentState takes a concurrent read lock, evicts the state
 * and its user states from the session bundle and global cache, then reloads the state.
 * prepareAndSynchAssignmentState runs that refresh and then syncs either the primary state alone
 * or, with child groups, the parent and each child found by findAllChildGroups in sorted key
 * order. All syncs in one call share a map of user load factors.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupFinder;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.tl.GroupType;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;

import gw.api.assignment.AssignmentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupAssignmentStatePersistenceStandardImpl implements GroupAssignmentStatePersistence {

  @Override
  public GroupAssignmentStateBase getGroupAssignmentState(Key groupID, boolean includeChildGroups) {
    return PLDependencies.getGroupAssignmentStateFinder().findByGroupId(groupID, includeChildGroups);
  }
  @Override
  public GroupAssignmentStateBase getGroupAssignmentState(Key groupID, GroupType groupType, boolean includeChildGroups) {
    return PLDependencies.getGroupAssignmentStateFinder().findByGroupId(groupID, groupType, includeChildGroups);
  }
  @Override
  public List<Key> getGroupsMatchingState(List<Key> groupIDs, GroupType groupType, boolean includeChildGroups) {
    return PLDependencies.getGroupAssignmentStateFinder().getGroupsMatchingState(groupIDs, groupType, includeChildGroups);
  }

  /**
   * Evicts the given GroupAssignmentState and its user states from the bundle and the global cache,
   * then reloads the state from the database.
   */
  @Override
  public GroupAssignmentStateBase prepareGroupAssignmentState(GroupAssignmentStateBase originalState) {
      // Get a concurrent read lock on the GroupAssignmentState before refreshing it.
      ServerDependencies.getLockManagerFactory().getLockManager().acquireConcurrentReadLock(originalState);

      final EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();

      // Read before any eviction so the IDs of the existing user states are at hand for the loop
      // below.
      final GroupUserAssignmentStateBase[] users = originalState.getUsers();

      // Evict any cached versions, so the beans below get refreshed from the DB.
      bundle.evict(originalState.getId());
      PLDependencies.getGlobalCache().evictBean(originalState.getId());
      PLDependencies.getGlobalCache().evictArrays(originalState.getId());

      // For each GroupUserAssignmentState....
      for (int i = 0; i < users.length; ++i) {
        // Evict any cached versions, so the beans below get refreshed from the DB.
        GroupUserAssignmentStateBase groupUserAssignmentState = users[i];
        // Holds the user assignment state's own ID, not a group's.
        final Key groupID = groupUserAssignmentState.getId();
        bundle.evict(groupID);
        PLDependencies.getGlobalCache().evictBean(groupID);
      }

      // Finally reload the group assignment state bean.
      final GroupAssignmentStateBase freshState = (GroupAssignmentStateBase) bundle.loadBean(originalState.getId());
      return freshState;
  }


  @Override
  public RoundRobinUserState prepareAndSynchAssignmentState(GroupAssignmentStateBase groupAssignmentState, GroupBase group, AssignmentType type, boolean includeChildGroups) {
    GroupAssignmentStateBase primaryState = prepareGroupAssignmentState(groupAssignmentState);
    // Filled by every sync with user ID to load factor; with child groups, a user in several
    // groups keeps the factor from whichever group is synced last in sorted key order.
    final Map userLoadFactors = new HashMap();
    // With child groups the primary state itself is not synced here; the parent's state is looked
    // up, refreshed and synced again inside createSubGroupAssignmentStates, because getSortedKeys
    // includes the parent's ID.
    if (!includeChildGroups) {
      synchAssignmentState(primaryState, group.getMembers(), userLoadFactors);
    }
    final Set subGroupStates = includeChildGroups ? createSubGroupAssignmentStates(group, userLoadFactors) : Collections.EMPTY_SET;
    return new RoundRobinUserState(primaryState, subGroupStates, userLoadFactors, type);
  }

  private Set createSubGroupAssignmentStates(GroupBase parentGroup, Map userLoadFactors) {
    final GroupFinder groupFinder = PLDependencies.getGroupFinder();
    final Collection subGroups = groupFinder.findAllChildGroups(parentGroup.getId());
    // The group keys are processed in sorted order.
    final Key[] sortedKeys = getSortedKeys(parentGroup, subGroups);
    final Set result = new HashSet(sortedKeys.length);

    for (int i = 0; i < sortedKeys.length; i++) {
      final Key key = sortedKeys[i];
      GroupAssignmentStateBase state = prepareGroupAssignmentState(getGroupAssignmentState(key, false));
      final GroupBase group = groupFinder.findById(key);
      synchAssignmentState(state, group.getMembers(), userLoadFactors);
      result.add(state);
    }
    return result;
  }

  private Key[] getSortedKeys(GroupBase group, Collection subGroups) {
    // One slot for the parent plus one per child; e.g. three children give four keys, and sorting
    // then orders all of them by Key's natural ordering, parent included.
    final Key[] keys = new Key[subGroups.size() + 1];
    int keyIndex = 0;
    keys[keyIndex++] = group.getId();
    for (Iterator i = subGroups.iterator(); i.hasNext();) {
      keys[keyIndex++] = ((GroupBase) i.next()).getId();
    }
    Arrays.sort(keys);
    return keys;
  }

  /**
   * Reconciles the state's user entries with the current members and records each member's load
   * factor. Example: entries for A and B with members B and C keep B, remove A's entry and add one
   * for C.
   */
  private void synchAssignmentState(GroupAssignmentStateBase state, GroupUser[] currentUsers, Map userLoadFactors) {
    final GroupUserAssignmentStateBase[] userState = state.getUsers();
    final Set stateSet = new HashSet();

    for (int i = 0; i < userState.length; ++i) {
      stateSet.add(userState[i].getUserID());
    }

    final ArrayList newUsers = new ArrayList();
    for (int i = 0; i < currentUsers.length; ++i) {
      final Key userId = currentUsers[i].getUserID();
      // Removing each matched ID leaves stateSet holding only users who have left; an ID listed
      // twice among members matches only once, so its second occurrence is queued as new.
      if (!stateSet.remove(userId)) {
        newUsers.add(userId);
      }
      userLoadFactors.put(userId, currentUsers[i].getLoadFactor());
    }

    if (!stateSet.isEmpty()) {
      // values remain in user set that weren't found in current users; remove their assignment states
      for (int i = 0; i < userState.length; ++i) {
        // Scans the original array because removeFromUsers needs the entry bean, while stateSet
        // holds only user IDs.
        if (stateSet.contains(userState[i].getUserID())) {
          state.removeFromUsers(userState[i]);
        }
      }
    }
    if (newUsers.size() > 0) {
      // new users, create new assignment state entries for them
      for (int i = 0; i < newUsers.size(); i++) {
        final Key userId = (Key) newUsers.get(i);
        // Each new entry is created in the state's own bundle before being attached to it.
        final GroupUserAssignmentStateBase newState = (GroupUserAssignmentStateBase) state.getBundle().newBeanInstance(GroupUserAssignmentStateBase.TYPE.get());
        newState.setUserID(userId);
        state.addToUsers(newState);
      }
    }

  }
}
