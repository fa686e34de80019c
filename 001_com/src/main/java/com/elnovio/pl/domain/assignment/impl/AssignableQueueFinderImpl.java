/*
 * Finds assignment queues and the activities in them, and counts activities per queue. The
 * visible-queue lookups first add a security-zone restriction, which is skipped for users holding
 * the view-all-queues permission. They then union queues on groups the user belongs to with queues
 * flagged as visible to subgroups. Because that union deep-clones the query, any restriction added
 * before it applies to both halves. Counts come from a select of each activity's assigned queue
 * with a count, read row by row into a map keyed by queue. init registers one instance with
 * PLDependencies.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.system.database.CountSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.activity.ActivityBasePermissionKeys;
import com.elnovio.pl.domain.activity.tl.ActivityType;
import com.elnovio.pl.domain.assignment.AssignableQueue;
import com.elnovio.pl.domain.assignment.AssignableQueueCounts;
import com.elnovio.pl.domain.assignment.AssignableQueueFinder;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.tl.AssignmentStatus;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;
import com.elnovio.pl.system.service.search.AssignableQueueSearchCriteria;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AssignableQueueFinderImpl extends Finder implements AssignableQueueFinder {

  /**
   * Initializer for dependency injection.
   */
  public static void init() {
    // Registers a new finder as the shared AssignableQueueFinder.
    PLDependencies.setAssignableQueueFinder(new AssignableQueueFinderImpl());
  }

  /**
   * Joins each activity to its assigned queue and keeps only queues whose group is groupId, then
   * counts activities per queue.
   */
  public AssignableQueueCounts findGroupQueueCounts(Key groupId) {
    Query query = new QueryImpl(ActivityBase.TYPE.get());
    TableObject queueTable = query.getPrimaryTableObject().join(ActivityBase.ASSIGNEDQUEUE_PROP.get());
    queueTable.getRestriction().compareEquals(AssignableQueue.GROUP_PROP.get(), groupId, true);

    return getQueueCounts(query);
  }

  public AssignableQueueCounts findQueueCounts(Set queueIds) {
    // An empty set returns the shared EMPTY counts, so no query with an empty IN list is built.
    if (queueIds.isEmpty()) {
      return AssignableQueueCounts.EMPTY;
    }
    Query query = new QueryImpl(ActivityBase.TYPE.get());
    query.getPrimaryTableObject().getRestriction().compareValueListWithInClause(ActivityBase.ASSIGNEDQUEUE_PROP.get(), queueIds.toArray());

    return getQueueCounts(query);
  }

  public IQueryBeanResult findQueuesForGroup(GroupBase group) {
    Query query = new QueryImpl(AssignableQueue.TYPE.get());
    query.getPrimaryTableObject().getRestriction().compareEquals(AssignableQueue.GROUP_PROP.get(), group, true);

    return query.getProcessor();
  }

  public IQueryBeanResult findVisibleQueuesForUser(UserBase user) {
    QueryImpl query = new QueryImpl(AssignableQueue.TYPE.get());
    TableObject queueTable = query.getPrimaryTableObject();

    // A null user means the current user.
    if(user == null) {
      user = PLDependencies.getCommonDependencies().getCurrentUser();
    }

    // Must run before filterQueuesNotVisibleToSubGroups. That method clones the query, and only
    // restrictions present at clone time reach both sides of the union.
    restrictToQueuesInUsersSecurityZones(queueTable, user);
    return filterQueuesNotVisibleToSubGroups(query, user).getProcessor();
  }


  public IQueryBeanResult findVisibleQueuesInUserAndAncestorGroups(UserBase user) {
    QueryImpl query = new QueryImpl(AssignableQueue.TYPE.get());
    TableObject queueTable = query.getPrimaryTableObject();

    if(user == null) {
      user = PLDependencies.getCommonDependencies().getCurrentUser();
    }

    restrictToQueuesInUsersSecurityZones(queueTable, user);
    // Also runs before the clone, so queues reached through subgroup visibility are still limited
    // to the user's groups and their ancestors.
    restrictToUserAndAncestorGroups(queueTable, user);
    return filterQueuesNotVisibleToSubGroups(query, user).getProcessor();

  }

  private void restrictToUserAndAncestorGroups(TableObject queueTable, UserBase user) {
    // Copies the IDs of the user's member groups and their ancestors into an array for an IN
    // clause. The array is sized from the set, so every slot is filled.
    Set parentGroups = user.getMemberGroupsWithAncestors();
    Iterator parentGroupsIterator = parentGroups.iterator();
    Key[] groupIDs= new Key[parentGroups.size()];
    int curGroup = 0;
    while (parentGroupsIterator.hasNext()) {
      groupIDs[curGroup] =   ((GroupBase)parentGroupsIterator.next()).getID();
      curGroup++;
    }

    queueTable.getRestriction().compareValueListWithInClause(AssignableQueue.GROUP_PROP.get(), groupIDs);

  }

  /**
   * Applies the caller's criteria and the security-zone restriction only. There is no membership
   * or subgroup-visibility union here, unlike the other visible lookups.
   */
  public IQueryBeanResult findVisibleQueuesByCriteria(AssignableQueueSearchCriteria criteria) {
    Query query = new QueryImpl(AssignableQueue.TYPE.get());
    criteria.addCriteria(query.getPrimaryTableObject());
    restrictToQueuesInUsersSecurityZones(query.getPrimaryTableObject(), PLDependencies.getCommonDependencies().getCurrentUser());


    return query.getProcessor();
  }

  /**
   * Finds a group queue by its name and the name of its group, independent of the
   * queue's ID. The combination of group + queue name is assumed to be unique.
   */
  public AssignableQueue findQueueByGroupQueueNameAndGroupName(String queueName, String groupName) {
    Query query = new QueryImpl(AssignableQueue.TYPE.get());
    query.getPrimaryTableObject().getRestriction().compareEquals(AssignableQueue.NAME_PROP.get(), queueName, true);
    TableObject groupTO = query.getPrimaryTableObject().join(AssignableQueue.GROUP_PROP.get());
    groupTO.getRestriction().compareEquals(GroupBase.NAME_PROP.get(), groupName, true);

    // The result is cast directly to AssignableQueue. What a caller sees when no queue or several
    // queues match depends on getOnlyResult.
    return (AssignableQueue) query.getProcessor().getOnlyResult();
  }

  /**
   * Users who don't have View All Queue perms can only see queues in security zones shared with their security groups.
   */
  private void restrictToQueuesInUsersSecurityZones(TableObject queueTable, UserBase user) {
    // Users with the view-all-queues permission get no restriction at all. Other users are limited
    // to queues whose group lies in one of the zone IDs the permission cache holds for them.
    if(!user.hasPermission(ActivityBasePermissionKeys.VIEW_ALL_QUEUES)) {
      Set zoneIds = PLDependencies.getPermissionCache().getSecurityZoneIDSet(user.getId());
      TableObject groups = queueTable.join(AssignableQueue.GROUP_PROP.get());
      groups.getRestriction().compareValueListWithInClause(
          GroupBase.SECURITYZONE_PROP.get(),
          zoneIds.toArray(new Key[zoneIds.size()])
      );
    }
  }

  /**
   * Restricts the queues to those on groups the user is a member of, together with
   * those queues which are visible to subgroups.
   */
  private com.elnovio.pl.system.database.Query filterQueuesNotVisibleToSubGroups(QueryImpl query, UserBase user) {
    // The clone is taken before the membership subquery is added, so the right-hand side carries
    // the earlier restrictions but not the membership check. The left-hand side is the caller's
    // query, changed in place.
    QueryImpl rhs = (QueryImpl) query.deepClone();

    QueryImpl lhs = query;
    // The user is a member of the queue's group.
    TableObject groupUsers = lhs.getPrimaryTableObject().getRestriction().reverseJoinThroughSubquery(
        AssignableQueue.GROUP_PROP.get(), GroupUser.GROUP_PROP.get()
    );
    groupUsers.getRestriction().compareEquals(GroupUser.USER_PROP.get(), user.getId(), true);
    // Only membership rows flagged as members count, not other GroupUser rows.
    groupUsers.getRestriction().compareEquals(GroupUser.MEMBER_PROP.get(), Boolean.TRUE, false);

    // Or the queue is visible to subgroups
    rhs.getPrimaryTableObject().getRestriction().compareEquals(
        AssignableQueue.SUBGROUPVISIBLE_PROP.get(),
        Boolean.TRUE,
         false);

    // Returns queues where the user is a member of the group, plus queues visible to subgroups.
    // For example, a subgroup-visible queue on group G appears for a user outside G only through
    // the right-hand side.
    return lhs.union(rhs);
    

  }

  private AssignableQueueCounts getQueueCounts(Query query) {
    // Each row is read as the queue key in column 0 and its count in column 1.
    IQueryResult<KeyableBean, QueryRow> processor = query.select(
        new QueryColumnBeanPath("Activity.AssignedQueue"),
        new QueryColumnBeanPath(
            new CountSQLFunction(ActivityBase.ASSIGNEDQUEUE_PROP.get()),
            "Activity.AssignedQueue"));

    Map countsByQueueId = new HashMap();
    for(Iterator it = processor.iterator(); it.hasNext();) {
      QueryRow row = (QueryRow) it.next();
      Key id = (Key) row.getColumn(0);
      Integer count = (Integer) row.getColumn(1);
      // If a queue key comes back more than once, the later row's count overwrites the earlier
      // one.
      countsByQueueId.put(id, count);
    }

    return new AssignableQueueCounts(countsByQueueId);
  }

  /**
   * Collects the user's groups, plus every descendant of any group where the user is a manager or
   * the group's supervisor. It then returns the assigned activities in those groups that sit in
   * some queue, ordered by target date.
   */
  public IQueryBeanResult findAllActivitiesFromQueuesFromGroupsOfCurrentUser() {
      UserBase user = PLDependencies.getCommonDependencies().getCurrentUser();

    GroupUser[] groupUsers = user.getGroupUsers();
    // A set removes group IDs that are reached through more than one membership or ancestry path.
    Set groups = new HashSet(groupUsers.length);

    for (int i = 0; i < groupUsers.length; i++) {
      GroupUser groupUser = groupUsers[i];
      groups.add(groupUser.getGroupID());
      // Boolean.TRUE.equals treats a null manager flag as false instead of throwing on unboxing.
      if(Boolean.TRUE.equals(groupUser.isManager()) || groupUser.getUserID().equals(groupUser.getGroup().getSupervisorID())) {
        groups.addAll(getAllChildGroups(groupUser.getGroup()));
      }
    }

    Key[] groupIDs = (Key[]) groups.toArray(new Key[groups.size()]);

    Query q = new QueryImpl(ActivityBase.TYPE.get());
    Restriction restriction = q.getPrimaryTableObject().getRestriction();
    // Keeps activities that are assigned, are not of the assignment-review type, have a non-null
    // queue, and belong to one of the collected groups.
    restriction.compareEquals(ActivityBase.ASSIGNMENTSTATUS_PROP.get(), AssignmentStatus.TC_ASSIGNED.get(), false);
    restriction.compare(ActivityBase.TYPE_PROP.get(), Relop.NE_RELOP, ActivityType.TC_ASSIGNMENTREVIEW.get(),
            false);
    restriction.compare(ActivityBase.ASSIGNEDQUEUE_PROP.get(), Relop.NE_RELOP, null, false);
    restriction.compareValueListWithInClause(ActivityBase.ASSIGNEDGROUP_PROP.get(), groupIDs);

    IQueryBeanResult allInstances = q.getProcessor();

    // sort by target date
    allInstances.orderBy(ActivityBase.TARGETDATE_PROP.get());

    return allInstances;
            
  }

    /**
     * Gets the IDs of all of the group's children.  This includes children of children, etc
     * to an arbitrary depth.
     */
    protected Collection getAllChildGroups(GroupBase group) {
        // Depth-first recursion over child groups. The sort order does not matter because results
        // go into a set, and a cycle in the parent-child links would recurse without end.
        GroupBase[] childGroups = group.getChildGroupsSortedByName();
        Collection groups = new HashSet(childGroups.length);
        for (int i = 0; i < childGroups.length; i++) {
            GroupBase childGroup = childGroups[i];

            groups.add(childGroup.getID());

            groups.addAll(getAllChildGroups(childGroup));
        }
        return groups;
    }
  
}
