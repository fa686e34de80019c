/*
 * Builds and runs queries about activity queues: activity counts per queue, the queues a user may
 * see, one queue found by its own name and its group's name, and the assigned activities in the
 * current user's groups. Each public method creates a fresh QueryImpl and adds restrictions
 * through its TableObjects. It then returns either the query's processor or, when a visibility
 * check excludes every row, an EmptyQueryProcessor of the queue type. For the user-based lookups,
 * visibility is built in two steps: first a security-zone restriction, then a union of
 * member-group queues with subgroup-visible queues. The class keeps no fields, and init registers
 * one instance with PLDependencies.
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
import entity.KeyableBean;
import entity.User;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.pl.persistence.core.Key;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import typekey.ActivityType;
import typekey.AssignmentStatus;

public class AssignableQueueFinderImpl extends Finder implements AssignableQueueFinder
{
  public static void init()
  {
    PLDependencies.setAssignableQueueFinder(new AssignableQueueFinderImpl());
  }

  /**
   * @see AssignableQueueFinder#findGroupQueueCounts(gw.pl.persistence.core.Key)
   */
  @Override
  public AssignableQueueCounts findGroupQueueCounts(Key groupId)
  {
    // Counting starts from Activity and joins to its assigned queue, so only activities whose
    // queue belongs to the given group are counted.
    Query query = new QueryImpl(Activity.TYPE.get());
    TableObject queueTable = query.getPrimaryTableObject().join(Activity.ASSIGNEDQUEUE_PROP.get());
    queueTable.getRestriction().compareEquals(AssignableQueue.GROUP_PROP.get(), groupId, true);
    return getQueueCounts(query);
  }

  /**
   * @see AssignableQueueFinder#findQueueCounts(java.util.Set)
   */
  @Override
  public AssignableQueueCounts findQueueCounts(Set queueIds)
  {
    // An empty set returns the shared EMPTY counts without touching the database, so no IN clause
    // with zero values is ever built.
    if (queueIds.isEmpty())
    {
      return AssignableQueueCounts.EMPTY;
    }
    Query query = new QueryImpl(Activity.TYPE.get());
    query.getPrimaryTableObject().getRestriction().compareValueListWithInClause(Activity.ASSIGNEDQUEUE_PROP.get(), queueIds.toArray());
    return getQueueCounts(query);
  }
  
  /**
   * @see AssignableQueueFinder#findQueuesForGroup(entity.Group)
   */
   @Override
   public IQueryBeanResult findQueuesForGroup(Group group)
   {
      Query query = new QueryImpl(AssignableQueue.TYPE.get());
      query.getPrimaryTableObject().getRestriction().compareEquals(AssignableQueue.GROUP_PROP.get(), group, true);
      return query.getProcessor();
   }
  
  @Override
  public IQueryBeanResult<AssignableQueue> findVisibleQueuesForUser(User user)
  {
      QueryImpl query = new QueryImpl(AssignableQueue.TYPE.get());
      TableObject queueTable = query.getPrimaryTableObject();
      // A null user falls back to the current user, and this happens before any check so that the
      // zone and subgroup steps all see the same user.
      if (user == null)
      {
          user = PLDependencies.getCommonDependencies().getCurrentUser();
      }
      // False here means the user lacks the view-all permission and has no security zones. In that
      // case an empty result is returned and no query runs.
      if (restrictToQueuesInUsersSecurityZones(queueTable, user))
      {
         return filterQueuesNotVisibleToSubGroups(query, user).getProcessor();
      }
      else
      {
         return new EmptyQueryProcessor( AssignableQueue.TYPE.get() );
      }
  }

  @Override
  public IQueryBeanResult<AssignableQueue> findVisibleQueuesInUserAndAncestorGroups(User user)
  {
      QueryImpl query = new QueryImpl(AssignableQueue.TYPE.get());
      TableObject queueTable = query.getPrimaryTableObject();
      if (user == null)
      {
          user = PLDependencies.getCommonDependencies().getCurrentUser();
      }
      // The && short-circuits, so the group restriction is only added after the zone check passes.
      // If either step returns false, the result is empty.
      if (restrictToQueuesInUsersSecurityZones(queueTable, user) &&
              restrictToUserAndAncestorGroups(queueTable, user))
      {
         return filterQueuesNotVisibleToSubGroups(query, user).getProcessor();
      }
      else
      {
         return new EmptyQueryProcessor( AssignableQueue.TYPE.get() );
      }
  }

    /**
     * Limits queues to the groups in getMemberGroupsWithAncestors through an IN clause. For a set
     * of three groups, a three-element key array is filled in iterator order. An empty set returns
     * false and leaves the query untouched, so the caller returns an empty result.
     */
    private boolean restrictToUserAndAncestorGroups(TableObject queueTable, User user)
    {
        Set parentGroups = InternalMethods.asUserInternal( user ).getMemberGroupsWithAncestors();
        if (parentGroups.isEmpty())
        {
            return false;
        }
        Iterator parentGroupsIterator = parentGroups.iterator();
        Key[] groupIDs = new Key[parentGroups.size()];
        int curGroup = 0;
        while (parentGroupsIterator.hasNext())
        {
            // Every element of the set must be a Group, or this cast throws ClassCastException.
            groupIDs[curGroup] = ((Group)parentGroupsIterator.next()).getID();
            curGroup++;
        }
        queueTable.getRestriction().compareValueListWithInClause( AssignableQueue.GROUP_PROP.get(), groupIDs);
        return true;
    }

    @Override
    public IQueryBeanResult findVisibleQueuesByCriteria(com.elnovio.pl.system.service.search.AssignableQueueSearchCriteria criteria)
    {
        Query query = new QueryImpl(AssignableQueue.TYPE.get());
        // Criteria restrictions are added before the zone check, and the check always uses the
        // current user. No subgroup-visibility union is applied, so any queue in the user's zones
        // that matches the criteria is returned.
        criteria.addCriteria(query.getPrimaryTableObject());
        if (restrictToQueuesInUsersSecurityZones(query.getPrimaryTableObject(), PLDependencies.getCommonDependencies().getCurrentUser()))
        {
           return query.getProcessor();
        }
        else
        {
           return new EmptyQueryProcessor( AssignableQueue.TYPE.get() );
        }
    }

    @Override
    public AssignableQueue findQueueByGroupQueueNameAndGroupName( String queueName, String groupName)
    {
        Query query = new QueryImpl(AssignableQueue.TYPE.get());
        // The queue name is compared on the queue table and the group name on the joined group
        // table. getAtMostOneRow supplies the single matching queue.
        query.getPrimaryTableObject().getRestriction().compareEquals(AssignableQueue.NAME_PROP.get(), queueName, true);
        TableObject groupTO = query.getPrimaryTableObject().join(AssignableQueue.GROUP_PROP.get());
        groupTO.getRestriction().compareEquals(Group.NAME_PROP.get(), groupName, true);
        return (AssignableQueue)query.getProcessor().getAtMostOneRow();
    }
  
  /**
   * Returns true either when no restriction is needed (the user holds the view-all-queues
   * permission) or after the zone restriction has been added. With zones {Z1, Z2}, only queues
   * whose group's security zone is Z1 or Z2 remain.
   */
  private boolean restrictToQueuesInUsersSecurityZones(TableObject queueTable, User user)
  {
      if (!InternalMethods.asUserInternal(user).hasPermission(ActivityPermKeys.VIEWALLQUEUES))
      {
        Set zoneIds = PLDependencies.getPermissionCache().getSecurityZoneIDSet(user.getID());
        if ( zoneIds.isEmpty() )
        {
          return false;
        }
        TableObject groups = queueTable.join(AssignableQueue.GROUP_PROP.get());
        groups.getRestriction().compareValueListWithInClause(Group.SECURITYZONE_PROP.get(), zoneIds.toArray(new Key[zoneIds.size()]));
      }
      return true;
  }

  /**
   * Restricts the query to queues of groups the given user is a member of, united with queues visible to sub-groups.
   * @param query the current query
   * @param user the user whose group memberships are matched
   * @return the union query for the visible queues
   */
  private Query filterQueuesNotVisibleToSubGroups(QueryImpl query, User user)
  {
      // lhs is the caller's own query object, so the reverse join below changes it in place. rhs
      // is cloned first, so it keeps the earlier zone and group restrictions but not the
      // membership subquery. Cloning after the join would carry the membership condition into rhs
      // as well.
      QueryImpl lhs = query;
      QueryImpl rhs = query.deepClone();

      // The lhs side keeps queues whose group has a GroupUser row for this user with the member
      // flag true. The rhs side keeps queues flagged subgroup-visible, and the union returns rows
      // matching either side.
      TableObject groupUsers = lhs.getPrimaryTableObject().getRestriction().reverseJoinThroughSubquery(
              AssignableQueue.GROUP_PROP.get(),
              GroupUser.GROUP_PROP.get());

      groupUsers.getRestriction().compareEquals(GroupUser.USER_PROP.get(), user.getID(), true);
      groupUsers.getRestriction().compareEquals(GroupUser.MEMBER_PROP.get(), Boolean.TRUE, false);

      rhs.getPrimaryTableObject().getRestriction().compareEquals(AssignableQueue.SUBGROUPVISIBLE_PROP.get(), Boolean.TRUE, false);

      return lhs.union(rhs);
  }

  /**
   * Runs the (grouped-by assigned-queue) queue-counts query and returns the result in a {@link AssignableQueueCounts} DTO.
   * @param query a query with its results grouped by the assigned queue
   * @return a DTO for queue counts
   */
  private AssignableQueueCounts getQueueCounts(Query query)
  {
    // Column 0 holds the queue key and column 1 the Integer count of activities. Queues with no
    // activities produce no row, so they are absent from the map.
    IQueryResult<KeyableBean,QueryRow> processor = query.select(
            new QueryColumnBeanPath("Activity.AssignedQueue"),
            new QueryColumnBeanPath(
                    new CountSQLFunction(Activity.ASSIGNEDQUEUE_PROP.get()),
                    "Activity.AssignedQueue")
    );
    Map countsByQueueId = new HashMap();
    for (Iterator it = processor.iterator(); it.hasNext();)
    {
      QueryRow row = (QueryRow) it.next();
      Key id = (Key)row.getColumn(0);
      Integer count = (Integer)row.getColumn(1);
      // If a queue key appeared in more than one row, the later count would replace the earlier
      // one.
      countsByQueueId.put(id, count);
    }
    return new AssignableQueueCounts(countsByQueueId);
  }
  
  @Override
  public IQueryBeanResult<Activity> findAllActivitiesFromQueuesFromGroupsOfCurrentUser()
  {
     // Collects every group in which the current user has a GroupUser row, plus all descendants of
     // the groups the user manages or supervises. The HashSet drops duplicates when nested groups
     // overlap. For example, managing A, whose child is B and grandchild is C, yields {A, B, C}.
     User user = PLDependencies.getCommonDependencies().getCurrentUser();
     
     GroupUser[] groupUsers = user.getGroupUsers();
     
     Set groups = new HashSet(groupUsers.length);
     for (int i = 0; i < groupUsers.length; ++i)
     {
        GroupUser groupUser = groupUsers[i];

        // Add each group for which the current user is a member
        groups.add(InternalMethods.asGroupUserInternal(groupUser).getGroupID());
        
        // Add all child groups of each group the current user manages or supervises
        if (Boolean.TRUE.equals(groupUser.isManager())
            || InternalMethods.asGroupUserInternal(groupUser).getUserID().equals(InternalMethods.asGroupInternal(groupUser.getGroup()).getSupervisorID()))
        {
           groups.addAll(getAllChildGroups(groupUser.getGroup()));
        }
     }
     
     Key[] groupIDs = (Key[]) (Key[]) groups.toArray(new Key[groups.size()]); 
     Query q = new QueryImpl(Activity.TYPE.get());
     Restriction restriction = q.getPrimaryTableObject().getRestriction();

     // Keeps activities that are assigned, are not of the assignment-review type, sit on a queue,
     // and belong to one of the collected groups.
     restriction.compareEquals(Activity.ASSIGNMENTSTATUS_PROP.get(), AssignmentStatus.TC_ASSIGNED.get(), false);
     restriction.compare(Activity.TYPE_PROP.get(), Relop.NE_RELOP, ActivityType.TC_ASSIGNMENTREVIEW.get(), false);
     // Only activities that are assigned to a queue
     restriction.compare(Activity.ASSIGNEDQUEUE_PROP.get(), Relop.NE_RELOP, null, false);
     restriction.compareValueListWithInClause(Activity.ASSIGNEDGROUP_PROP.get(), groupIDs);
     
     IQueryBeanResult allInstances = q.getProcessor();
     
     // The ordering is set on the processor before it is returned, so callers receive results
     // already sorted by target date.
     allInstances.orderBy(Activity.TARGETDATE_PROP.get());

     return allInstances;
  }
  
  /**
   * Returns a collection of the IDs of all sub-groups of the specified group, in a recursive fashion
   * @param group the group for which to find the children
   * @return a collection of the IDs of all sub-groups of the specified group
   */
  protected Collection getAllChildGroups(Group group)
  {
     // Recursion is depth-first. Each child's id is added, then all of that child's descendants,
     // and recursion stops at groups with no children. For A with child B, where B has child C,
     // the result is {B, C}, and A itself is excluded.
     Group[] childGroups = InternalMethods.asGroupInternal(group).getChildGroupsSortedByName();
     Collection groups = new HashSet(childGroups.length);
     for (int i = 0; i < childGroups.length;++i)
     {
        Group childGroup = childGroups[i];
        groups.add(childGroup.getID());
        groups.addAll(getAllChildGroups(childGroup));
     }
     return groups;
  }
  
}
