package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.domain.community.GroupFinder;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;

import entity.Group;
import entity.GroupAssignmentState;
import entity.GroupUser;
import entity.GroupUserAssignmentState;

import gw.api.assignment.AssignmentType;
import gw.pl.persistence.core.Key;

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

import typekey.GroupType;

import static com.elnovio.pl.system.dependency.PLDependencies.getGroupAssignmentStateFinder;
import static com.elnovio.pl.system.dependency.ServerDependencies.getLockManagerFactory;
import static com.elnovio.pl.system.internal.InternalMethods.asGroupUserAssignmentStateInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asGroupUserInternal;

public class GroupAssignmentStatePersistenceStandardImpl implements GroupAssignmentStatePersistence {
  @Override
  public GroupAssignmentState getGroupAssignmentState(Key groupID, boolean includeSubgroups) {
    return getGroupAssignmentStateFinder().findByGroupId(groupID, includeSubgroups);
  }

  @Override
  public GroupAssignmentState getGroupAssignmentState(final Key groupPK, final GroupType gtype, final boolean includeSubgroups) {
    return getGroupAssignmentStateFinder().findByGroupId(groupPK, gtype, includeSubgroups);
  }

  @Override
  public List<Key> getGroupsMatchingState(List<Key> groupIDs, GroupType gtype, boolean addAll) {
    return getGroupAssignmentStateFinder().getGroupsMatchingState(groupIDs, gtype, addAll);
  }

  @Override
  public GroupAssignmentState prepareGroupAssignmentState(GroupAssignmentState state) {
    //locking it /////////////////////////////////////////////////////////////////////////////////////
    getLockManagerFactory().getLockManager().acquireConcurrentReadLock(state, "group assignment");
    /* reload states here off of DB ///////////////////////////////////////////////////////////////*/
    EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
    // Child states are captured before the parent is evicted, because they are reached through it.
    GroupUserAssignmentState[] userStates = state.getUsers();
    // Evict the parent GroupAssignmentState, then the child GroupUserAssignmentStates.
    bundle.evict(state.getID());
    // Eviction is needed in both the bundle and the global cache, or loadBean could return the old
    // cached copy. Parent arrays are evicted so the users array reloads too.
    PLDependencies.getGlobalCache().evictBean(state.getID());
    PLDependencies.getGlobalCache().evictArrays(state.getID());
    for (int i = 0; i < userStates.length; i++) {
    GroupUserAssignmentState groupUserAssignmentStateBase = userStates[i];
      Key groupUserKey = groupUserAssignmentStateBase.getID();
      bundle.evict(groupUserKey);
      PLDependencies.getGlobalCache().evictBean(groupUserKey);
    }
    // Repopulate the bundle with a fresh copy of the parent group assignment state from the database.
    state = (GroupAssignmentState) bundle.loadBean(state.getID());
    // Callers must use the returned bean; the argument is the evicted, stale instance.
    return state;
  }

  @Override
  public RoundRobinUserState prepareAndSynchAssignmentState(GroupAssignmentState groupAssignmentState, Group group, AssignmentType atype, boolean includeSubgroups) {
    groupAssignmentState = prepareGroupAssignmentState(groupAssignmentState);
    Map userLoadFactors = new HashMap();
    if (!includeSubgroups) {
      synchAssignmentState(groupAssignmentState, group.getMembers(), userLoadFactors);
    }
    // When includeSubgroups is set, the parent key is among the sorted keys, so the parent's own
    // members are synched there too.
    Set subGroupStates = includeSubgroups ? createSubGroupAssignmentStates(group, userLoadFactors) : Collections.EMPTY_SET;
    return new RoundRobinUserState(groupAssignmentState, subGroupStates, userLoadFactors, atype);
  }

  private Set createSubGroupAssignmentStates(Group parentGroup, Map userLoadFactors) {
    /* Get all group ids sorted */
    GroupFinder groupFinder = PLDependencies.getGroupFinder();
    Collection subGroups = groupFinder.findAllChildGroups(parentGroup.getID());
    Key[] sortedKeys = getSortedKeys(parentGroup, subGroups);

    /* Fetch all group assignment states using keys in a sorted way */
    Set result = new HashSet(sortedKeys.length);
    // Each state is locked in ascending key order, keeping lock order the same for every caller.
    // userLoadFactors is shared across groups, so for a user in several groups the last group
    // processed sets the factor.
    for (int i = 0; i < sortedKeys.length; i++) {
      Key key = sortedKeys[i];
      GroupAssignmentState state = prepareGroupAssignmentState(getGroupAssignmentState(key, false));
      Group group = groupFinder.findById(key);
      synchAssignmentState(state, group.getMembers(), userLoadFactors);
      result.add(state);
    }
    return result;
  }

  private Key[] getSortedKeys(Group group, Collection subGroups) {
    // One slot per child plus the parent: 3 child groups give 4 keys.
    Key[] keys = new Key[subGroups.size() + 1];
    int keyIndex = 0;
    keys[keyIndex++] = group.getID();
    for (Iterator i = subGroups.iterator(); i.hasNext();) {
      keys[keyIndex++] = ((Group) i.next()).getID();
    }
    Arrays.sort(keys);
    return keys;
  }

  /**
   * Synchs the state object with the current user listing: ensures that the state object does not contain any
   * deleted users, and that it contains all of the new users.
   *
   * @param state
   * @param currentUsers
   * @param userLoadFactors
   */
  private void synchAssignmentState(GroupAssignmentState state, GroupUser[] currentUsers, Map userLoadFactors) {
    GroupUserAssignmentState[] userState = state.getUsers();
    // stick the current state values in a set for quicker lookup
    Set stateSet = new HashSet();
    // stateSet starts with users the state knows of. Each current member found is removed from it.
    // What is left are users no longer in the group. Example: state {A,B}, members {B,C} removes A
    // and adds C.
    for (int i = 0; i < userState.length; i++) {
      stateSet.add(asGroupUserAssignmentStateInternal(userState[i]).getUserID());
    }

    // see which users we haven't mentioned counts for yet, and register as such
    // this is a list of users that are new, and not mentioned by the state object we have got
    ArrayList newUsers = new ArrayList();
    for (int i = 0; i < currentUsers.length; i++) {
      Key userId = asGroupUserInternal(currentUsers[i]).getUserID();
      if (!stateSet.remove(userId)) {
        newUsers.add(userId); // this will be added to state after the loop works out which users have deleted
      }
      // A load factor is recorded for every current member, whether new or already known.
      userLoadFactors.put(userId, currentUsers[i].getLoadFactor());
    }

    // remove deleted users from the state object, stateSet contains loaded users that were mentioned by the state object,
    // but maybe not now in this group
    if (!stateSet.isEmpty()) { //if stateSet is not empty, then remove the deleted users mentioned in the state object
      // Iterates the array captured earlier, so removals do not disturb the loop.
      for (int i = 0; i < userState.length; i++) {
        if (stateSet.contains(asGroupUserAssignmentStateInternal(userState[i]).getUserID())) {
          state.removeFromUsers(userState[i]);
        }
      }
    }

    // add the new users into the state object
    for (int i = 0; i < newUsers.size(); i++) {
      Key userId = (Key) newUsers.get(i);
      GroupUserAssignmentState newState = (GroupUserAssignmentState)
              state.getBundle().newBeanInstance(GroupUserAssignmentState.TYPE.get());
      asGroupUserAssignmentStateInternal(newState).setUserID(userId);
      state.addToUsers(newState);
    }
  }

}
