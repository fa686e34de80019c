/*
 * Builds database queries over activities for the finder registered with PLDependencies, where
 * callers fetch it. Most methods start a fresh QueryImpl on the activity type, add conditions to
 * the primary table's restriction and return its processor, so each call is separate and the
 * conditions combine. getActivitiesAssignedToUser and findActivitiesInQueuesForGroup leave out
 * assignment-review activities, and getActivitiesByGroup does too. The escalation lookups share
 * addEscalationCriteria, which reads the current time from the system clock at the moment the
 * query is built. Empty processors are returned without querying when there are no user ids or the
 * activity has not been saved.
 */
package com.elnovio.pl.domain.activity.impl;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.activity.ActivityFinderBase;
import com.elnovio.pl.domain.assignment.impl.AssignableFinderBase;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Activity;
import entity.AssignableQueue;
import entity.Group;
import entity.StandardWorkItem;
import entity.User;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.Date;

import typekey.ActivityStatus;
import typekey.ActivityType;
import typekey.AssignmentStatus;
import typekey.BatchProcessType;

public class ActivityFinderBaseImpl extends AssignableFinderBase implements ActivityFinderBase
{
  /**
   * Registers a default instance as the activity finder.
   */
  public static void init()
  {
    ActivityFinderBase impl = new ActivityFinderBaseImpl();
    init(impl);
  }

  /**
   * Lets a different implementation be registered in place of the default one; the same instance
   * is returned so callers can keep a reference to it.
   */
  public static ActivityFinderBase init(ActivityFinderBase impl)
  {
    PLDependencies.setActivityFinder(impl);
    return impl;
  }

  /**
   * Protected so instances come through init or a subclass rather than direct construction.
   */
  protected ActivityFinderBaseImpl()
  {
  }

  /**
   * find all instances of activity objects
   */
  public IQueryBeanResult getAllActivities()
  {
    return new QueryImpl<Activity>(Activity.TYPE.get()).getProcessor();
  }

  /**
   * get a list of open activities (of a particular user)
   */
  public IQueryBeanResult getTodoListByUser(entity.User user)
  {
    // The three conditions must all hold: assigned to this user, status Open and assignment status
    // Assigned.
    final Query<Activity> q = new QueryImpl<Activity>(Activity.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(Activity.ASSIGNEDUSER_PROP.get(), user.getID(), true);
    q.getPrimaryTableObject().getRestriction().compareEquals(Activity.STATUS_PROP.get(), ActivityStatus.TC_OPEN, false);
    q.getPrimaryTableObject().getRestriction().compareEquals(Activity.ASSIGNMENTSTATUS_PROP.get(), AssignmentStatus.TC_ASSIGNED, false);

    return q.getProcessor();
  }
  
  /**
   * get a list of assigned activities (of current user)
   */
  public IQueryBeanResult getAssignedToCurrentUser() {
    // Wraps the current user's id in a one-element array so the IN-clause query below handles the
    // single-user case too.
    Key currentUserId = PLDependencies.getCommonDependencies().getCurrentUserID();
    return getAssignedToUsers(new Key[] {currentUserId});
  }
  
  /**
   * get a list of assigned activities (of a particular set of user ids)
   */
  public IQueryBeanResult getAssignedToUsers(Key[] usersIDs)
  {    
    // bail if empty list of users ids passed in
    if (usersIDs.length==0) {
      // Returns before any query is built, so no IN clause with an empty value list is produced; a
      // null array fails earlier, on the length check.
      return new EmptyQueryProcessor<Activity>(Activity.TYPE.get());
    }

    final Query<Activity> q = new QueryImpl<Activity>(Activity.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareValueListWithInClause(Activity.ASSIGNEDUSER_PROP.get(), usersIDs);
    q.getPrimaryTableObject().getRestriction().compareEquals(Activity.ASSIGNMENTSTATUS_PROP.get(), AssignmentStatus.TC_ASSIGNED, false);

    return q.getProcessor();
  }

  /**
   * get all activities that have a given group as their assignedgroup
   */
  public IQueryBeanResult getActivitiesByGroup( Group group, boolean onlyRetrieveUnassigned )
  {
    Query<Activity> q = new QueryImpl<Activity>(Activity.TYPE.get());
    Restriction restriction = q.getPrimaryTableObject().getRestriction();

    // The group condition always applies; the unassigned filter and the assignment-review
    // exclusion are added on top of it.
    restriction.compareEquals(Activity.ASSIGNEDGROUP_PROP.get(), group.getID(), true);

    if (onlyRetrieveUnassigned)
    {
      // The two OR restrictions are the alternatives for an unassigned activity: no assigned user,
      // or an assignment status that is set and not Assigned. Because both comparisons sit in the
      // same OR restriction, a null status is excluded by the first of them.
      restriction.createOrRestriction().compareEquals(Activity.ASSIGNEDUSER_PROP.get(), null, false);
      Restriction assignmentStatus = restriction.createOrRestriction();
      assignmentStatus.compare(Activity.ASSIGNMENTSTATUS_PROP.get(), Relop.NE_RELOP, null, false);
      assignmentStatus.compare(Activity.ASSIGNMENTSTATUS_PROP.get(), Relop.NE_RELOP, AssignmentStatus.TC_ASSIGNED, false);
    }

    // Assignment-review activities are excluded whether or not onlyRetrieveUnassigned is set.
    restriction.compare(Activity.TYPE_PROP.get(), Relop.NE_RELOP,ActivityType.TC_ASSIGNMENTREVIEW, false );

    return q.getProcessor();
  }

  public IQueryBeanResult getActivitiesAssignedToUser(User user, Group group)
  {
    Query<Activity> q = new QueryImpl<Activity>(Activity.TYPE.get());
    Restriction restriction = q.getPrimaryTableObject().getRestriction();

    // User and group must both match, so an activity assigned to this user through another group
    // is not returned.
    restriction.compareEquals(Activity.ASSIGNEDUSER_PROP.get(), user.getID(), true);
    restriction.compareEquals(Activity.ASSIGNEDGROUP_PROP.get(), group.getID(), true);

    restriction.compareEquals(Activity.ASSIGNMENTSTATUS_PROP.get(), AssignmentStatus.TC_ASSIGNED, false);
    restriction.compare(Activity.TYPE_PROP.get(), Relop.NE_RELOP,ActivityType.TC_ASSIGNMENTREVIEW, false );

    return q.getProcessor();
  }

  /**
   * Given a Related Activity, find a Assignment Review activity
   */
  public IQueryBeanResult findAssignReviewByRelatedActivity( Activity activity )
  {
    //Return an empty query processor if a new activity is checking for related activities
    if (activity.getID().isTemporary())
    {
      return new EmptyQueryProcessor<Activity>( Activity.TYPE.get() );
    }

    Query<Activity> q = new QueryImpl<Activity>(Activity.TYPE.get());
    // Matches review activities whose related activity is the given one; the temporary-id check
    // above avoids querying for an id that is not yet in the database.
    q.getPrimaryTableObject().getRestriction().compareEquals(Activity.TYPE_PROP.get(), ActivityType.TC_ASSIGNMENTREVIEW, false);
    q.getPrimaryTableObject().getRestriction().compareEquals(Activity.RELATEDACTIVITY_PROP.get(), activity.getID(),true);

    return q.getProcessor();
  }

  /**
   * Find all "open" activities with "Manual" or "PendingAssignment" AssignmentStatus  (of a particular user)
   */
  public IQueryBeanResult findOpenPendingAssignmentByUser(User user)
  {
    final Query<Activity> q = new QueryImpl<Activity>(Activity.TYPE.get());
    TableObject to = q.getPrimaryTableObject();
    to.getRestriction().compareEquals(Activity.ASSIGNEDUSER_PROP.get(), user.getID(), true);
    to.getRestriction().compareEquals(Activity.STATUS_PROP.get(), ActivityStatus.TC_OPEN, false);
    // Each OR restriction supplies one accepted assignment status, Manual or PendingAssignment;
    // the user and Open conditions still apply to both.
    to.getRestriction().createOrRestriction().compareEquals(Activity.ASSIGNMENTSTATUS_PROP.get(), AssignmentStatus.TC_MANUAL, false);
    to.getRestriction().createOrRestriction().compareEquals(Activity.ASSIGNMENTSTATUS_PROP.get(), AssignmentStatus.TC_PENDINGASSIGNMENT, false);
    return q.getProcessor();
  }
  
  /**
   * Find all activities (of a particular user)
   */
  public IQueryBeanResult findByAssignedUser(User user)
  {
    final Query<Activity> q = new QueryImpl<Activity>(Activity.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(Activity.ASSIGNEDUSER_PROP.get(), user.getID(), true);

    return q.getProcessor();
  }

  /**
   * Find all open activities (of a particular group)
   */
  public IQueryBeanResult findOpenByAssignedGroup(Group group)
  {
    final Query<Activity> q = new QueryImpl<Activity>(Activity.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(Activity.ASSIGNEDGROUP_PROP.get(), group.getID(), true);
    q.getPrimaryTableObject().getRestriction().compareEquals(Activity.STATUS_PROP.get(), ActivityStatus.TC_OPEN, false);

    return q.getProcessor();
  }

  /**
   * find all open non-escalated activities with an escalation date less than or equal to the current date/time
   */
  public IQueryBeanResult findOpenNonEscalatedActivitiesThatNeedToBeEscalated()
  {
    Query<Activity> q = new QueryImpl<Activity>(Activity.TYPE.get());
    // The escalation criteria are added to q itself, and the same query object comes back.
    q = addEscalationCriteria( q );

    // only find activities for which there is no StandardWorkItem (WorkItem) already being processed of type ACTIVITYESC

    q.getPrimaryTableObject().getRestriction().antiReverseJoinThroughSubquery(
            Activity.ID_PROP.get(), StandardWorkItem.TARGET_PROP.get() ).getRestriction().compare(
            StandardWorkItem.QUEUETYPE_PROP.get(), Relop.EQ_RELOP, BatchProcessType.TC_ACTIVITYESC, false);

    // Built at call time, so an activity whose escalation date passes later is picked up by a
    // later call.
    return q.getProcessor();
  }

  /**
   * find a given activity, if it isn't escalated or closed and its escalation date has passed
   */
  public Activity getActivityIfOpenAndNonEscalated(Key id)
  {
    Query<Activity> q = new QueryImpl<Activity>(Activity.TYPE.get());
    // Restricting by id first and then adding the escalation criteria yields the activity only if
    // it is still open, not escalated and due; otherwise the processor has no row to return.
    q.getPrimaryTableObject().getRestriction().compareEquals(Activity.ID_PROP.get(), id, true);

    q = addEscalationCriteria( q );

    return q.getProcessor().getFirstResult();
  }

  /**
   * get the oldest assigned activity for the given queue
   */
  public Activity getOldestActivityAssignedToQueue( AssignableQueue queue )
  {
    Query q = new QueryImpl<Activity>(Activity.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(Activity.ASSIGNEDQUEUE_PROP.get(), queue.getID(), true);
    IQueryBeanResult processor = q.getProcessor();
    // Ordering by assignment date before taking the first result is what makes the returned
    // activity the oldest in the queue.
    processor.orderBy(Activity.ASSIGNMENTDATE_PROP.get());
    return (Activity) processor.getFirstResult();
  }


  /**
   * find all assigned activities in queues belonging to the given group
   */
  public IQueryBeanResult findActivitiesInQueuesForGroup(Group group)
  {
    Query<Activity> q = new QueryImpl<Activity>(Activity.TYPE.get());
    Restriction restriction = q.getPrimaryTableObject().getRestriction();
    restriction.compareEquals(Activity.ASSIGNMENTSTATUS_PROP.get(), AssignmentStatus.TC_ASSIGNED, false);

    restriction.compare(Activity.TYPE_PROP.get(), Relop.NE_RELOP,ActivityType.TC_ASSIGNMENTREVIEW, false );
    // Joins each activity to its assigned queue so the group condition is tested on the queue, not
    // on the activity's assigned group.
    TableObject queueJoin = q.getPrimaryTableObject().join(Activity.ASSIGNEDQUEUE_PROP.get());
    queueJoin.getRestriction().compareEquals(AssignableQueue.GROUP_PROP.get(), group.getID(), false);
    return q.getProcessor();
  }
  
  public IQueryBeanResult getActivitiesAsignedToQueue(AssignableQueue queue ){
    final Query<Activity> q = new QueryImpl<Activity>(Activity.TYPE.get());
    final Restriction rest = q.getPrimaryTableObject().getRestriction();
    rest.compareEquals(Activity.ASSIGNEDQUEUE_PROP.get(), queue.getID(), true);
    final IQueryBeanResult retVal = q.getProcessor();
    return retVal;
  }

  @Override
  protected IEntityType getAssignableClass() {
    return Activity.TYPE.get();
  }
  
  /**
   * Adds three conditions to the query's primary restriction and returns the same query: status
   * Open, escalated false, and escalation date at or before the clock time read now. With the
   * clock at 10:00, an activity due at 10:00 matches and one due at 10:01 does not.
   */
  private Query<Activity> addEscalationCriteria(Query<Activity> q)
  {
    final Restriction restriction = q.getPrimaryTableObject().getRestriction();

    restriction.compareEquals(Activity.STATUS_PROP.get(), ActivityStatus.TC_OPEN, false);
    restriction.compareEquals(Activity.ESCALATED_PROP.get(), Boolean.FALSE, false);
    restriction.compare(Activity.ESCALATIONDATE_PROP.get(), Relop.LE_RELOP, PLDependencies.getSystemClock().getDateTime(), true);

    return q;
  }

  /**
   * The status is a parameter, so any status passed in is used; the close date bound is inclusive,
   * so an activity closed exactly at since is returned.
   */
  public IQueryBeanResult  getClosedActivitiesForUserSinceDate(User user, ActivityStatus status, Date since){
    Query q = new QueryImpl<Activity>(Activity.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(Activity.STATUS_PROP.get(), status, true);
    q.getPrimaryTableObject().getRestriction().compare(Activity.CLOSEDATE_PROP.get(), Relop.GE_RELOP, since, true);
    q.getPrimaryTableObject().getRestriction().compareEquals(Activity.ASSIGNEDUSER_PROP.get(), user.getID(), true);
    return q.getProcessor();

  }
}
