/*
 * Picks a user to own an object by weighted round robin across the members of every group of a
 * given group type. State is kept first per owner type name and then per group type, so different
 * kinds of owned objects rotate independently. The outer map is guarded by the selector's lock,
 * and each GroupState serialises its own picks. A pick walks the member array from a stored index,
 * skips users without permission to own the object, and adds each candidate's load factor to a
 * per-user counter until one counter reaches 100.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.Group;
import entity.GroupUser;
import entity.KeyableBean;

import gw.api.database.IQueryBeanResult;
import gw.pl.util.Assert;
import gw.pl.util.StaticInt;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import typekey.GroupType;

public class RoundRobinWithinGroupsSelector extends Selector {

  /**
   * Load factors and accumulated loads are both checked to stay within 0..100; reaching this value
   * earns one assignment.
   */
  private static final int MAX_LOAD_FACTOR = 100;

  /**
   * Owner type name mapped to a HashMap of GroupType to GroupState.
   */
  private HashMap _stateMapByAssignableType = new HashMap();

  private class GroupState {
    /**
     * Where the next pick resumes in the member array. It persists across calls and wraps to 0
     * once it passes the end, including when the array has shrunk.
     */
    private int _nextUserIndex = 0;
    /**
     * Accumulated credit keyed by user id, so a user reached through several GroupUser entries
     * shares one counter.
     */
    private HashMap _userLoadsByUserID = new HashMap();
    private GroupType _groupType;

    GroupState( GroupType groupType) {
      _groupType = groupType;
    }

    synchronized GroupUser nextUser( GroupUser[] groupUsers, KeyableBean assignableOwner) {
      GroupUser retVal = null;
      boolean eligibleUser = false;

      // The first pass visits each member once. After a permitted user with a positive load factor
      // has been seen, the loop keeps cycling until someone reaches 100, which must happen because
      // that user gains credit on every pass. An empty array skips the loop and returns null.
      for (int i = 0; retVal == null && (eligibleUser || i < groupUsers.length); i++) {
        if (_nextUserIndex >= groupUsers.length) {
          _nextUserIndex = 0;
        }
        GroupUser gu = groupUsers[_nextUserIndex];

        // only proceed if this user can be assigned to the object
        if (PLDependencies.getAssignmentEngine().getMissingPermissionToOwn(assignableOwner, InternalMethods.asGroupUserInternal(gu).getUserID()) == null) {
          Integer load = (Integer) _userLoadsByUserID.get(InternalMethods.asGroupUserInternal(gu).getUserID());
          int newLoad = load != null ? load.intValue() : 0;
          int loadFactor = getLoadFactor(gu);
          Assert.check(loadFactor >= 0 && loadFactor <= MAX_LOAD_FACTOR ? null : "Load factor must be >= than 0 and <= 100");
          Assert.check(newLoad >= 0 && newLoad <= MAX_LOAD_FACTOR ? null : "Load factor must be >= than 0 and <= 100");
          if (loadFactor > 0) {
            eligibleUser = true;
          }
          newLoad += loadFactor;
          // Example: a load factor of 40 starting from 0 gives 40, 80, then 120, which selects the
          // user and carries 20 forward. A factor of 100 selects the user on every visit and
          // leaves 0.
          if (newLoad >= MAX_LOAD_FACTOR) {
            newLoad -= MAX_LOAD_FACTOR;
            retVal = gu;
          }
          _userLoadsByUserID.put(InternalMethods.asGroupUserInternal(gu).getUserID(), StaticInt.get(newLoad));
        }
        _nextUserIndex++;
      }
      // Only logs a warning when no permitted user with a positive load factor was found.
      if (!eligibleUser) {
        PLLoggerCategory.ASSIGNMENT.warn("RoundRobinWithinGroupSelector: RoundRobinUserSelector did not find any eligible users for GroupType"
            + _groupType);
      }
      return retVal;
    }
  }

  public RoundRobinWithinGroupsSelector(AssignmentResolver resolver) {
    super(resolver);
  }

  /**
   * Returns null for a null group type or owner, or when nextUser finds no one.
   */
  public GroupUser findUserAssignment( GroupType groupType, KeyableBean assignableOwner) {
    if (groupType == null) {
      PLLoggerCategory.ASSIGNMENT.error("RoundRobinWithinGroupsSelector: null GroupType received. Returning null");
      return null;
    }
    if (assignableOwner == null) {
      PLLoggerCategory.ASSIGNMENT.error("RoundRobinWithinGroupsSelector: null Assignable received. Returning null");
      return null;
    }

    // The member query runs before the lock is taken; only the state lookup is synchronised.
    Set pseudoGroupUsers = getUsersByGroupType(groupType);
    String typeName = assignableOwner.getIntrinsicType().getName();
    GroupState gs = null;

    // Creating the nested maps and the GroupState under the selector lock keeps concurrent callers
    // from installing two states for the same owner type and group type.
    synchronized (this) {
      HashMap groupStateByGroupType = (HashMap) _stateMapByAssignableType.get(typeName);
      if (groupStateByGroupType == null) {
        groupStateByGroupType = new HashMap();
        _stateMapByAssignableType.put(typeName, groupStateByGroupType);
      }
      gs = (GroupState) groupStateByGroupType.get(groupType);
      if (gs == null) {
        gs = new GroupState(groupType);
        groupStateByGroupType.put(groupType, gs);
      }
    }

    // The array order comes from HashSet iteration, and the stored rotation index points into that
    // order.
    GroupUser[] groupUsers = new GroupUser[pseudoGroupUsers.size()];
    groupUsers = (GroupUser[]) pseudoGroupUsers.toArray(groupUsers);

    GroupUser groupUser = gs.nextUser(groupUsers, assignableOwner);

    if (groupUser != null && PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      PLLoggerCategory.ASSIGNMENT.debug("RoundRobinWithinGroupsSelector: assigning to user "
          + InternalMethods.asGroupUserInternal(groupUser).getUserID() + " in group + "
          + InternalMethods.asGroupUserInternal(groupUser).getGroupID());
    }
    return groupUser;
  }

  private int getLoadFactor(GroupUser gu) {
    Integer loadFactor = gu.getLoadFactor();
    return loadFactor != null ? loadFactor.intValue() : 100;
  }

  /**
   * Collects the members of every group of the type into one set, dropping GroupUser entries equal
   * to one already added.
   */
  Set getUsersByGroupType(GroupType groupType) {
    HashSet retVal = new HashSet();
    IQueryBeanResult qp = PLDependencies.getGroupFinder().findByGroupType(groupType);
    for (Iterator it = qp.iterator(); it.hasNext(); ) {
      Group currGroup = (Group) it.next();

      GroupUser[] groupUsers = currGroup.getMembers();
      for (int outer = 0; outer < groupUsers.length; outer++) {
        retVal.add(groupUsers[outer]);
      }
    }
    return retVal;
  }
}
