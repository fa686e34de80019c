package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.tl.GroupType;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.Assert;

import gw.api.database.IQueryBeanResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This Selector collects the members of all groups of a given group type and
 * iterates through them in a round robin fashion, weighted by each member's
 * load factor, to select a user as an assignment candidate for an assignable.
 * Only users with permission to own the assignable are considered.
 * <p/>
 * The round robin state is kept separately for each assignable owner type
 * name and group type.
 */
public class RoundRobinWithinGroupsSelector extends Selector {

  private static final int MAX_LOAD_FACTOR = 100;

  /**
   * Maps the assignable owner's type name to a map from group type
   * to the current round robin state for that group type
   */
  private HashMap _stateMapByAssignableType = new HashMap();

  /**
   * In-memory cursor and running loads for one owner type and group type. nextUser is synchronized
   * so concurrent picks on the same state do not interleave.
   */
  private class GroupState {

    private int _nextUserIndex = 0;
    private HashMap _userLoadsByUserID = new HashMap();
    private GroupType _groupType = null;

    GroupState(GroupType groupType) {
      _groupType = groupType;
    }

    synchronized GroupUser nextUser(GroupUser[] groupUsers,
                                    KeyableBean assignableOwner) {
      GroupUser retVal = null;
      boolean eligibleUser = false;

      // At most one pass while no user with a positive load factor has been seen. After one is
      // seen, the loop runs until someone reaches 100. Each visit adds at least 1 to that user's
      // load, so the loop ends. An empty array returns null at once.
      for (int i = 0; retVal == null &&
          (eligibleUser || i < groupUsers.length); i++) {

        // The member array is rebuilt on every call and may shrink, so the cursor wraps before
        // indexing.
        if (_nextUserIndex >= groupUsers.length) {
          _nextUserIndex = 0;
        }

        GroupUser gu = groupUsers[_nextUserIndex];

        // Check the permissions
        if (PLDependencies.getAssignmentEngine().getMissingPermissionToOwn
            (assignableOwner, gu.getUserID()) == null
            ) {
          Integer load = (Integer) _userLoadsByUserID.get(gu.getUserID());
          int newLoad = load == null ? 0 : load.intValue();
          int loadFactor = getLoadFactor(gu);

          // Assert.check passes on null and fails with the message otherwise.
          Assert.check(loadFactor >= 0 && loadFactor <= MAX_LOAD_FACTOR ? null : "Load factor must be >= than 0 and <= " + MAX_LOAD_FACTOR);
          Assert.check(newLoad >= 0 && newLoad <= MAX_LOAD_FACTOR ? null : "Load factor must be >= than 0 and <= " + MAX_LOAD_FACTOR);

          // A permitted user with load factor 0 never reaches the threshold and does not count as
          // eligible.
          if (loadFactor > 0) {
            eligibleUser = true;
          }

          newLoad += loadFactor;
          // The remainder is kept. For example, load 80 plus factor 30 is 110, so the user is
          // picked and 10 is stored. With factors 50 and 30, the 50 user is picked on the second
          // pass.
          if (newLoad >= MAX_LOAD_FACTOR) {
            newLoad -= MAX_LOAD_FACTOR;
            retVal = gu;
          }

          _userLoadsByUserID.put(gu.getUserID(), StaticInt.get(newLoad));
        }

        _nextUserIndex++;
      }

      // This warning also fires when no member has permission to own the assignable.
      if (!eligibleUser) {
        PLLoggerCategory.ASSIGNMENT.warn("RoundRobinWithinGroupSelector: RoundRobinUserSelector did not find any eligible users for GroupType" + _groupType);
      }

      return retVal;
    }
  }

  public RoundRobinWithinGroupsSelector(AssignmentResolver resolver) {
    super(resolver);
  }

  public GroupUser findUserAssignment(GroupType groupType, KeyableBean assignableOwner) {
    if (groupType == null) {
      PLLoggerCategory.ASSIGNMENT.error("RoundRobinWithinGroupsSelector: null GroupType received. Returning null");
      return null;
    }
    if (assignableOwner == null) {
      PLLoggerCategory.ASSIGNMENT.error("RoundRobinWithinGroupsSelector: null Assignable received. Returning null");
      return null;
    }

    // The array order follows a HashSet, so the stored cursor is only meaningful while membership
    // and iteration order stay the same.
    Set pseudoGroupUsers = getUsersByGroupType(groupType);
    String typeName = assignableOwner.getIntrinsicType().getName();

    // Find the group state
    GroupState gs = null;
    // Only the map lookups lock the selector. nextUser then locks just this GroupState, so
    // different group types proceed in parallel.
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

    // Get the next user
    GroupUser groupUsers[] = new GroupUser[pseudoGroupUsers.size()];
    groupUsers = (GroupUser[]) pseudoGroupUsers.toArray(groupUsers);
    GroupUser groupUser = gs.nextUser(groupUsers, assignableOwner);

    if (groupUser != null && PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      PLLoggerCategory.ASSIGNMENT.debug("RoundRobinWithinGroupsSelector: assigning to user " + groupUser.getUserID() + " in group + " + groupUser.getGroupID());
    }
    return groupUser;
  }

  private int getLoadFactor(GroupUser gu) {
    // The groupuser provides the load factor, and null means 100%
    if (gu.getLoadFactor() == null) {
      return MAX_LOAD_FACTOR;
    } else {
      return gu.getLoadFactor().intValue();
    }
  }

  /**
   * Collects the member records of every group of the given type into one set.
   */
  Set getUsersByGroupType(GroupType groupType) {
    HashSet retVal = new HashSet();
    IQueryBeanResult qp = PLDependencies.getGroupFinder().findByGroupType(groupType);
    for (Iterator it = qp.iterator(); it.hasNext();) {
      GroupBase currGroup = (GroupBase) it.next();
      GroupUser[] groupUsers = currGroup.getMembers();
      for (int inner = 0; inner < groupUsers.length; inner++) {
        retVal.add(groupUsers[inner]);
      }
    }

    return retVal;
  }
}
