/*
 * Answers queue questions for activity assignment: per-queue activity counts, the queues a user
 * may see, and the assigned activities in the current user's groups. Visibility queries first
 * limit queues to the user's security zones unless the user holds the view-all-queues permission.
 * The result is then the union of queues in groups where the user is an active member and
 * subgroup-visible queues. When a restriction step reports that nothing can match, the caller gets
 * an empty processor of the queue type and no query runs. init registers an instance with
 * PLDependencies, where other code obtains it.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio._generated.security.ActivityPermKeys;
import com.elnovio.commons.system.database.CountSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.assignment.AssignableQueueCounts;
import com.elnovio.pl.domain.assignment.AssignableQueueFinder;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.query.Finder;
import com.elnovio.pl.system.service.search.AssignableQueueSearchCriteria;

import entity.Activity;
import entity.AssignableQueue;
import entity.Group;
import entity.GroupUser;
import entity.User;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import typekey.ActivityType;
import typekey.AssignmentStatus;

public class AssignableQueueFinderImpl extends Finder implements AssignableQueueFinder {
  public static void init() {
    PLDependencies.setAssignableQueueFinder(new AssignableQueueFinderImpl());
  }

  @Override
  public AssignableQueueCounts findGroupQueueCounts(Key groupId) {
    Query<Activity> query = new QueryImpl<Activity>(Activity.TYPE.get());
    TableObject queueTable = query.getPrimaryTableObject().join(Activity.ASSIGNEDQUEUE_PROP.get());
    // Counts cover only activities whose assigned queue belongs to this group, reached through the
    // join on the queue table.
    queueTable.getRestriction().compareEquals(AssignableQueue.GROUP_PROP.get(), groupId, true);

    return getQueueCounts(query);
  }

  @Override
  public AssignableQueueCounts findQueueCounts(Set queueIds) {
    // An empty set returns the shared EMPTY counts, so no query with an empty IN list is built.
    if (queueIds.isEmpty()) {
      return AssignableQueueCounts.EMPTY;
    }
    Query<Activity> query = new QueryImpl<Activity>(Activity.TYPE.get());
    query.getPrimaryTableObject().getRestriction()
      .compareValueListWithInClause(Activity.ASSIGNEDQUEUE_PROP.get(), queueIds.toArray());
    return getQueueCounts(query);
  }

  @Override
  public IQueryBeanResult findQueuesForGroup(Group group) {
    Query query = new QueryImpl(AssignableQueue.TYPE.get());
    query.getPrimaryTableObject().getRestriction()
      .compareEquals(AssignableQueue.GROUP_PROP.get(), group, true);
    return query.getProcessor();
  }

  @Override
  public IQueryBeanResult<AssignableQueue> findVisibleQueuesForUser(User user) {
    QueryImpl<AssignableQueue> query = new QueryImpl<AssignableQueue>(AssignableQueue.TYPE.get());
    TableObject queueTable = query.getPrimaryTableObject();
    // A null user means the current user, as in the next method.
    if(user == null) {
      user = PLDependencies.getCommonDependencies().getCurrentUser();
    }
    // False means the user lacks view-all-queues and has no security zones, so the query is
    // skipped entirely.
    boolean shouldQuery = restrictToQueuesInUsersSecurityZones(queueTable, user);
    if(shouldQuery) {
      return filterQueuesNotVisibleToSubGroups(query, user).getProcessor();
    } else {
      return new EmptyQueryProcessor<AssignableQueue>(AssignableQueue.TYPE.get());
    }
  }

  @Override
  public IQueryBeanResult<AssignableQueue> findVisibleQueuesInUserAndAncestorGroups(User user) {
    QueryImpl<AssignableQueue> query = new QueryImpl<AssignableQueue>(AssignableQueue.TYPE.get());
    TableObject queueTable = query.getPrimaryTableObject();
    if(user == null) {
      user = PLDependencies.getCommonDependencies().getCurrentUser();
    }
    boolean shouldQuery = restrictToQueuesInUsersSecurityZones(queueTable, user);
    // Both checks must pass: a user with zones but no member groups still gets an empty result,
    // and the group lookup is skipped when the zone check already failed.
    boolean hasAncestors = false;
    if(shouldQuery) {
      hasAncestors = restrictToUserAndAncestorGroups(queueTable, user);
    }
    shouldQuery = shouldQuery && hasAncestors;

    if(shouldQuery) {
      return filterQueuesNotVisibleToSubGroups(query, user).getProcessor();
    } else {
      return new EmptyQueryProcessor<AssignableQueue>(AssignableQueue.TYPE.get());
    }
  }

  /** Returns true if the user has any parent groups.
   * Restricts the queues to the user's groups and all of their ancestors.
   *
   * @param queueTable AssignableQueues in the query (join with the groups of interest)
   * @param user The user whose ancestors we want to search
   * @return True if this user has any groups
   */
  private boolean restrictToUserAndAncestorGroups(TableObject queueTable, User user) {
    // The set's groups become an IN list on the queue's group in iterator order; for a set of two
    // groups with keys k1 and k2 the array is [k1, k2], and curGroup ends at 2, the set size.
    Set parentGroups = InternalMethods.asUserInternal(user).getMemberGroupsWithAncestors();
    if(parentGroups.isEmpty()) {
      return false;
    } else {
      // Collect the IDs of the member groups and their ancestors
      Iterator parentGroupsIterator = parentGroups.iterator();
      Key[] groupIDs = new Key[parentGroups.size()];
      int curGroup = 0;
      while(parentGroupsIterator.hasNext()) {
        Group group = (Group)parentGroupsIterator.next();
        groupIDs[curGroup] = group.getID();
        curGroup++;
      }
      queueTable.getRestriction().compareValueListWithInClause(AssignableQueue.GROUP_PROP.get(), groupIDs);
      return true;
    }
  }
  
  @Override
  public IQueryBeanResult findVisibleQueuesByCriteria(AssignableQueueSearchCriteria criteria) {
    Query query = new QueryImpl(AssignableQueue.TYPE.get());
    // Criteria restrictions go on the same primary table as the zone join added next; no
    // subgroup-visibility union is applied here, unlike the two methods above.
    criteria.addCriteria(query.getPrimaryTableObject());

    boolean shouldQuery = restrictToQueuesInUsersSecurityZones(query.getPrimaryTableObject(), PLDependencies.getCommonDependencies().getCurrentUser());

    if(shouldQuery) {
      return query.getProcessor();
    } else {
      return new EmptyQueryProcessor<AssignableQueue>(AssignableQueue.TYPE.get());
    }
  }

  @Override
  public AssignableQueue findQueueByGroupQueueNameAndGroupName(String queueName, String groupName) {
    Query query = new QueryImpl(AssignableQueue.TYPE.get());
    query.getPrimaryTableObject().getRestriction().compareEquals(AssignableQueue.NAME_PROP.get(), queueName, true);
    TableObject groupTO = query.getPrimaryTableObject().join(AssignableQueue.GROUP_PROP.get());
    groupTO.getRestriction().compareEquals(Group.NAME_PROP.get(), groupName, true);
    // Both names must match, the queue's name on the queue row and the group's name on the joined
    // group.
    return (AssignableQueue)query.getProcessor().getAtMostOneRow();
  }

  // Restrict to those queues whose group is in one of the user's security zones.
  // If the user has ViewAllQueues, skip this.
  // Returns false if user is not allowed to query for anything.
  private boolean restrictToQueuesInUsersSecurityZones(TableObject queueTable, User user) {
    // Holders of view-all-queues get no join at all, so every queue passes this step.
    if(!InternalMethods.asUserInternal(user).hasPermission(ActivityPermKeys.VIEWALLQUEUES)) {
      Set zoneIds = PLDependencies.getPermissionCache().getSecurityZoneIDSet(user.getID());
      if(zoneIds.isEmpty()) {
        return false; // Can't view anything
      }
      TableObject groups = queueTable.join(AssignableQueue.GROUP_PROP.get());
      groups.getRestriction().compareValueListWithInClause(Group.SECURITYZONE_PROP.get(),
        zoneIds.toArray(new Key[zoneIds.size()]));
    }
    return true;
  }

  /**
   * The clone is taken before the membership subquery is added, so rhs keeps only the earlier
   * restrictions (zones, ancestor groups) and adds the subgroup-visible flag. Cloning after the
   * subquery would make rhs require membership too. lhs is the caller's own query, mutated in
   * place.
   */
  private <T extends Bean> Query<T> filterQueuesNotVisibleToSubGroups(QueryImpl<T> query, User user) {
    QueryImpl<T> lhs = query;
    QueryImpl<T> rhs = query.deepClone();

    // Restrict to those queues whose group the user is a member of
    TableObject groupUsers = lhs.getPrimaryTableObject().getRestriction().reverseJoinThroughSubquery(AssignableQueue.GROUP_PROP.get(), GroupUser.GROUP_PROP.get());
    groupUsers.getRestriction().compareEquals(GroupUser.USER_PROP.get(), user.getID(), true);
    groupUsers.getRestriction().compareEquals(GroupUser.MEMBER_PROP.get(), Boolean.TRUE, false);

    // Restrict to those queues which are visible to subgroups
    rhs.getPrimaryTableObject().getRestriction().compareEquals(AssignableQueue.SUBGROUPVISIBLE_PROP.get(), Boolean.TRUE, false);

    // combine the queues of the user's groups with the queues visible to subgroups
    return lhs.union(rhs);
  }

  private AssignableQueueCounts getQueueCounts(Query<Activity> query) {
    // Column 0 is the assigned queue key and column 1 is the count of activities for it; the loop
    // below reads them by those positions and casts them.
    IQueryResult<Activity, QueryRow> processor = query.select(
      new QueryColumnBeanPath("Activity.AssignedQueue"),
      new QueryColumnBeanPath(new CountSQLFunction(Activity.ASSIGNEDQUEUE_PROP.get()), "Activity.AssignedQueue")
    );

    // Queues with no matching activities produce no row and so get no entry in the map.
    Map<Key, Integer> countsByQueueId = new HashMap<Key, Integer>();
    for (QueryRow row : processor) {
      Key id = (Key)row.getColumn(0);
      Integer count = (Integer)row.getColumn(1);
      countsByQueueId.put(id, count);
    }

    return new AssignableQueueCounts(countsByQueueId);
  }


  @Override
  public IQueryBeanResult<Activity> findAllActivitiesFromQueuesFromGroupsOfCurrentUser() {
    User user = PLDependencies.getCommonDependencies().getCurrentUser();

    // Each membership row adds its group. Manager rows, and rows whose user is the group's
    // supervisor, also add every descendant group.
    GroupUser[] groupUsers = user.getGroupUsers();

    Set<Key> groups = new HashSet<Key>(groupUsers.length);

    // First of all, get all groups
    for (GroupUser groupUser : groupUsers) {
      groups.add(InternalMethods.asGroupUserInternal(groupUser).getGroupID());

      // Boolean.TRUE.equals treats a null manager flag as not a manager instead of failing on
      // unboxing.
      if (Boolean.TRUE.equals(groupUser.isManager()) ||
        InternalMethods.asGroupUserInternal(groupUser).getUserID().equals(InternalMethods.asGroupInternal(groupUser.getGroup()).getSupervisorID())) {
        // Managers and supervisors also get all child groups
        groups.addAll(getAllChildGroups(groupUser.getGroup()));
      }
    }

    // The set collapses groups reached more than once, e.g. a child group that is both a direct
    // membership and a descendant of a supervised group.
    Key[] groupIDs = groups.toArray(new Key[groups.size()]);

    // Now query all activities which are assigned to those groups
    Query<Activity> q = new QueryImpl<Activity>(Activity.TYPE.get());
    Restriction restriction = q.getPrimaryTableObject().getRestriction();
    restriction.compareEquals(Activity.ASSIGNMENTSTATUS_PROP.get(), AssignmentStatus.TC_ASSIGNED, false);
    //don't include review activities
    restriction.compare(Activity.TYPE_PROP.get(), Relop.NE_RELOP, ActivityType.TC_ASSIGNMENTREVIEW, false);
    // Only activities that sit in a queue are kept, not those assigned directly without one.
    restriction.compare(Activity.ASSIGNEDQUEUE_PROP.get(), Relop.NE_RELOP, null, false);

    restriction.compareValueListWithInClause(Activity.ASSIGNEDGROUP_PROP.get(), groupIDs);

    IQueryBeanResult<Activity> allInstances = q.getProcessor();
    // Results come back ordered by the activities' target date.
    allInstances.orderBy(Activity.TARGETDATE_PROP.get());

    return allInstances;
  }

  /**
   * Depth-first walk that returns keys of all descendants but not the group itself; for A with
   * child B and grandchild C, the call on A yields {B, C}.
   */
  protected Collection getAllChildGroups(Group group) {
    Group[] childGroups = InternalMethods.asGroupInternal(group).getChildGroupsSortedByName();

    // remember all child groups
    Collection<Key> groups = new HashSet<Key>(childGroups.length);

    // Now add all child groups of children
    for (Group childGroup : childGroups) {
      groups.add(childGroup.getID());
      // recurse
      groups.addAll(getAllChildGroups(childGroup));
    }
    return groups;
  }

}
