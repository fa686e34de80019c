package com.elnovio.pl.domain.activity.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.activity.ActivityFinderBase;
import com.elnovio.pl.domain.activity.tl.ActivityStatus;
import com.elnovio.pl.domain.activity.tl.ActivityType;
import com.elnovio.pl.domain.assignment.AssignableQueue;
import com.elnovio.pl.domain.assignment.impl.AssignableFinderBase;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.tl.AssignmentStatus;
import com.elnovio.pl.domain.workqueue.StandardWorkItem;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;

import java.util.Date;

/**
 * Finder for activity queries; each method builds a fresh query on the activity type, and the
 * restrictions added to it all apply together.
 */
public class ActivityFinderBaseImpl extends AssignableFinderBase implements ActivityFinderBase
{
	/**
	 * Registers the default finder with PLDependencies.
	 */
	public static void init() {
		PLDependencies.setActivityFinder(new ActivityFinderBaseImpl());
	}
	
	/**
	 * Registers a different finder instead of the default and returns the same instance so the
	 * caller can keep using it.
	 */
	public static ActivityFinderBase init(ActivityFinderBase impl) {                     
		PLDependencies.setActivityFinder(impl);
		return impl;
	}
	
	/**
	 * Protected so instances are created through init or by subclasses.
	 */
	protected ActivityFinderBaseImpl() {}
	
	public IQueryBeanResult getAllActivities()
	{
		// No restriction is added, so this returns every activity.
		return (new QueryImpl<ActivityBase>(ActivityBase.TYPE.get())).getProcessor();
	}
	
	/**
	 * To-do list: only open activities that are assigned and belong to the given user.
	 */
	public IQueryBeanResult getTodoListByUser(UserBase user)
	{
	  Query q = new QueryImpl<ActivityBase>(ActivityBase.TYPE.get());      
	  q.getPrimaryTableObject().getRestriction().compareEquals(ActivityBase.ASSIGNEDUSER_PROP.get(), 
	                                           user.getId(), true); 
	  q.getPrimaryTableObject().getRestriction().compareEquals(ActivityBase.STATUS_PROP.get(), 
	                                           ActivityStatus.TC_OPEN.get(), false);
	  q.getPrimaryTableObject().getRestriction().compareEquals(ActivityBase.ASSIGNMENTSTATUS_PROP.get(), 
	                                           AssignmentStatus.TC_ASSIGNED.get(), false);
	  return q.getProcessor();
	  
	}

	/**
	 * Get all activities assigned to the current user.
	 *
	 * @return all activities assigned to the current user.
	 */
	public IQueryBeanResult getAssignedToCurrentUser()
	{
		// Wraps the current user in a one-element array so the same IN-clause query serves both
		// methods.
		Key currentUserId = PLDependencies.getCommonDependencies().getCurrentUserID();
		return getAssignedToUsers(new Key[] {currentUserId});
	}
	
	/**
	 * Get activities assigned to listed users.
	 *
	 * @param usersIDs user keys.
	 * @return activities assigned to the listed users.
	 */
	public IQueryBeanResult getAssignedToUsers(Key[] usersIDs)
	{
		// An IN clause with no values is not valid SQL, so an empty array returns an empty result
		// without querying. A null array throws NullPointerException here.
		if (usersIDs.length == 0)
			return new EmptyQueryProcessor<ActivityBase>(ActivityBase.TYPE.get());

	  Query q = new QueryImpl<ActivityBase>(ActivityBase.TYPE.get());
      q.getPrimaryTableObject().getRestriction().compareValueListWithInClause(
    	                       ActivityBase.ASSIGNEDUSER_PROP.get(), usersIDs);
  	  q.getPrimaryTableObject().getRestriction().compareEquals(ActivityBase.ASSIGNMENTSTATUS_PROP.get(), 
       		                                AssignmentStatus.TC_ASSIGNED.get(), false);
	  return q.getProcessor();
	}
	
	/**
	 * Get all activities assigned to the group.
	 *
	 * @param group group.
	 * @param onlyRetrieveUnassigned if true only retrieve activities that have an
	 *        assignment status that is not ASSIGNED.
	 * @return activities assigned to the listed group.
	 */
	public IQueryBeanResult getActivitiesByGroup(GroupBase group,
		                                         boolean onlyRetrieveUnassigned)
	{
	  Query q = new QueryImpl<ActivityBase>(ActivityBase.TYPE.get());
	  Restriction restriction = q.getPrimaryTableObject().getRestriction();
	  restriction.compareEquals(ActivityBase.ASSIGNEDGROUP_PROP.get(), group.getId(), true);
	  if (onlyRetrieveUnassigned)
	  {
	    // The two or-branches keep rows that have no assigned user, or whose assignment status is
	    // set and is not ASSIGNED.
	    restriction.createOrRestriction().compareEquals(ActivityBase.ASSIGNEDUSER_PROP.get(), null, false);
	    Restriction assignmentStatus = restriction.createOrRestriction();
	    assignmentStatus.compare(ActivityBase.ASSIGNMENTSTATUS_PROP.get(), Relop.NE_RELOP, null, false);
	    assignmentStatus.compare(ActivityBase.ASSIGNMENTSTATUS_PROP.get(), Relop.NE_RELOP, 
	    		                 AssignmentStatus.TC_ASSIGNED.get(), false);
	  }
	        
	  // Assignment review activities are excluded whether or not onlyRetrieveUnassigned is set.
	  restriction.compare(ActivityBase.TYPE_PROP.get(), Relop.NE_RELOP, 
	                      ActivityType.TC_ASSIGNMENTREVIEW.get(), false);
	  return q.getProcessor();
	}

	/** Returns all activities assigned to the user and group
	 * 
	 * @param user The user that the activity is assigned to
	 * @param group The group that the activity is assigned to
	 * @return activities that match the paramaters
	 */
	public IQueryBeanResult getActivitiesAssignedToUser(UserBase user, GroupBase group)
	{
	  Query q = new QueryImpl<ActivityBase>(ActivityBase.TYPE.get());
	  Restriction restriction = q.getPrimaryTableObject().getRestriction();
	  restriction.compareEquals(ActivityBase.ASSIGNEDUSER_PROP.get(), user.getId(), true);
	  restriction.compareEquals(ActivityBase.ASSIGNEDGROUP_PROP.get(), group.getId(), true);
	  restriction.compareEquals(ActivityBase.ASSIGNMENTSTATUS_PROP.get(), AssignmentStatus.TC_ASSIGNED.get(), false);
	  restriction.compare(ActivityBase.TYPE_PROP.get(), Relop.NE_RELOP,
	                      ActivityType.TC_ASSIGNMENTREVIEW.get(), false);
	  return q.getProcessor();		
	}
	
	/** Returns all Assignment Review Activities related to an Activity
	 * 
	 * @param activity The activity
	 * @return All Assignment Review Activities related to that activity
	 */
	public IQueryBeanResult findAssignReviewByRelatedActivity(ActivityBase activity)
	{		
		// No stored row can hold a temporary key as its related activity, so the query is skipped
		// and an empty result is returned.
		if (activity.getId().isTemporary())
			return new EmptyQueryProcessor<ActivityBase>(ActivityBase.TYPE.get());
		
		Query q = new QueryImpl<ActivityBase>(ActivityBase.TYPE.get()) ;
		q.getPrimaryTableObject().getRestriction().compareEquals(ActivityBase.TYPE_PROP.get(),
		                                   ActivityType.TC_ASSIGNMENTREVIEW.get(), false);
		q.getPrimaryTableObject().getRestriction().compareEquals(
			                               ActivityBase.RELATEDACTIVITY_PROP.get(), activity.getId(), true);
		return q.getProcessor();
	}
	
	/**
	 * Finds open activities assigned to user where the assignment status is either Manual or
	 * Pending Assignment.
	 *
	 * @param user The user assigned to the activity
	 * @return All open activities where the assignment status is either Manual or
	 * Pending Assignment
	 */
	public IQueryBeanResult findOpenPendingAssignmentByUser ( UserBase user) {
		Query q = new QueryImpl<ActivityBase>(ActivityBase.TYPE.get());
		TableObject to = q.getPrimaryTableObject();
		to.getRestriction().compareEquals(ActivityBase.ASSIGNEDUSER_PROP.get(), user.getId(), true);
		to.getRestriction().compareEquals(ActivityBase.STATUS_PROP.get(), ActivityStatus.TC_OPEN.get(), false);
		// The two or-branches keep either MANUAL or PENDINGASSIGNMENT. The user and OPEN
		// restrictions still apply to both.
		to.getRestriction().createOrRestriction().compareEquals(ActivityBase
        		.ASSIGNMENTSTATUS_PROP.get(), AssignmentStatus.TC_MANUAL.get(), false);
		to.getRestriction().createOrRestriction().compareEquals(ActivityBase
        		.ASSIGNMENTSTATUS_PROP.get(), AssignmentStatus.TC_PENDINGASSIGNMENT.get(), false);
		return q.getProcessor();
	}
	
	/**
	 * Returns all activities assigned to the user
	 *
	 * @param user The user that the activities are assigned to
	 * @return All activities assigned to that user
	 */
	public IQueryBeanResult findByAssignedUser(UserBase user)
	{
	 	Query q = new QueryImpl<ActivityBase>(ActivityBase.TYPE.get());
	  	q.getPrimaryTableObject().getRestriction().compareEquals(ActivityBase.ASSIGNEDUSER_PROP.get(),
		                               user.getId(), true);
	  	return q.getProcessor();
	}
	
	/**
	 * Returns all open activities assigned to the users group
	 *
	 * @param group The group that the activities are assigned to
	 * @return All open activities assigned to the users Group
	 */
	public IQueryBeanResult findOpenByAssignedGroup(GroupBase group)
	{
	  Query q = new QueryImpl<ActivityBase>(ActivityBase.TYPE.get());
	  q.getPrimaryTableObject().getRestriction().compareEquals(ActivityBase.ASSIGNEDGROUP_PROP.get(), group.getId(), true);
	  q.getPrimaryTableObject().getRestriction().compareEquals(
		                     ActivityBase.STATUS_PROP.get(), ActivityStatus.TC_OPEN.get(), false);
	  return q.getProcessor();
	}
	
	/**
	 * Returns all non-escalated Activities that have reached or surpassed their escalation date
	 * and have not been worked on yet by the batch process framework.
	 *
	 * @return Non-escalated Activities that have reached or surpassed their escalation date
	 * and have not been worked on yet by the batch process framework.
	 */
	public IQueryBeanResult findOpenNonEscalatedActivitiesThatNeedToBeEscalated() {
		Query q = new QueryImpl<ActivityBase>(ActivityBase.TYPE.get());
		q = addEscalationCriteria(q);
		// Anti-join: drops any activity that already has a StandardWorkItem targeting it with
		// queue type ACTIVITYESC. Without it, an activity already queued for escalation would be
		// picked up again.
		q.getPrimaryTableObject().getRestriction().antiReverseJoinThroughSubquery(
        		ActivityBase.ID_PROP.get(),StandardWorkItem.TARGET_PROP.get())
        		.getRestriction().compare(
        				StandardWorkItem.QUEUETYPE_PROP.get(), Relop.EQ_RELOP, BatchProcessType.TC_ACTIVITYESC.get(), false);
		return q.getProcessor();
	}
	
	/**
	 * Returns an Activity that has the same id as the id passed in, but only if it has not
	 * been escalated yet and is on OPEN status and the current date is on or after the
	 * escalation date.  Null is returned if those conditions do not hold true.
	 *
	 * @param id The id of the Activity you are trying to find.
	 * @return An Activity that has the same id as the id passed in, has not been
	 * escalated yet and has an OPEN status and the current date is on or after the
	 * escalation date.
	 */
	public ActivityBase getActivityIfOpenAndNonEscalated(Key id) {
		Query q = new QueryImpl<ActivityBase>(ActivityBase.TYPE.get());
		q.getPrimaryTableObject().getRestriction().compareEquals(ActivityBase.ID_PROP.get(), id, true);
		// addEscalationCriteria changes q in place and returns it, so this reassignment keeps the
		// same query.
		q = addEscalationCriteria(q);
		ActivityBase retVal = (ActivityBase) q.getProcessor().getFirstResult();
		return retVal;
	}
	
	/**
	 * Returns the oldest activity assigned to a queue.
	 *
	 * @param queue The queue that you want to get the oldest assigned activity from.
	 * @return The activity assigned to the queue that was the oldest assigned.
	 */
	public ActivityBase getOldestActivityAssignedToQueue(AssignableQueue queue) {
		Query q = new QueryImpl<ActivityBase>(ActivityBase.TYPE.get());
		q.getPrimaryTableObject().getRestriction().compareEquals(ActivityBase.ASSIGNEDQUEUE_PROP.get(),
		                                   queue.getId(), true);
		IQueryBeanResult processor = q.getProcessor();
		// The order must be set on the processor before getFirstResult, so that the first row
		// follows assignment date order.
		processor.orderBy(ActivityBase.ASSIGNMENTDATE_PROP.get());
		return (ActivityBase) processor.getFirstResult();
	}
	
	/**
	 * Return all activities assigned to a queue that is in a group.
	 *
	 * @param group group to search for activities.
	 * @return All activities assigned to a queue that is in a group.
	 */
	public IQueryBeanResult findActivitiesInQueuesForGroup(GroupBase group) {
		Query q = new QueryImpl<ActivityBase>(ActivityBase.TYPE.get());
		Restriction restriction = q.getPrimaryTableObject().getRestriction();
		restriction.compareEquals(ActivityBase.ASSIGNMENTSTATUS_PROP.get(), AssignmentStatus.TC_ASSIGNED.get(),
		                          false);
		restriction.compare(ActivityBase.TYPE_PROP.get(), Relop.NE_RELOP,
        		ActivityType.TC_ASSIGNMENTREVIEW.get(), false);
		// The group restriction applies to the joined queue, not to the activity itself.
		TableObject queueJoin = q.getPrimaryTableObject().join(ActivityBase
        		.ASSIGNEDQUEUE_PROP.get());
		queueJoin.getRestriction().compareEquals(AssignableQueue.GROUP_PROP.get(), group.getId(), false);
		return q.getProcessor();
	}
	
	/**
	 * Returns all activities assigned to a queue.
	 *
	 * @param queue queue to search activities.
	 * @return All activities assigned to a queue.
	 */
	public IQueryBeanResult getActivitiesAsignedToQueue(AssignableQueue queue) {
		Query q = new QueryImpl<ActivityBase>(ActivityBase.TYPE.get());
		q.getPrimaryTableObject().getRestriction().compareEquals(ActivityBase.ASSIGNEDQUEUE_PROP.get(),
		                                   queue.getId(), true);
		IQueryBeanResult retVal = q.getProcessor();
		return retVal;
	}
	
	/**
	 * Tells the base finder which entity type its shared queries run against.
	 */
	protected IEntityType getAssignableClass()
	{
		return ActivityBase.TYPE.get();
	}

	/**
	 * Escalation rule: OPEN, not yet escalated, and escalation date at or before now from the
	 * system clock. With LE, an escalation date exactly equal to now already qualifies. The query
	 * is changed in place.
	 */
	private Query addEscalationCriteria(Query q) {
		q.getPrimaryTableObject().getRestriction().compareEquals(ActivityBase.STATUS_PROP.get(),
		                                   ActivityStatus.TC_OPEN.get(), false);
		q.getPrimaryTableObject().getRestriction().compareEquals(ActivityBase.ESCALATED_PROP.get(),
		                                   Boolean.FALSE, false);
		q.getPrimaryTableObject().getRestriction().compare(ActivityBase.ESCALATIONDATE_PROP.get(), 
		                                   Relop.LE_RELOP, PLDependencies.getSystemClock().getDateTime(), true);
		return q;
	}

	/**
	 * The status argument is used exactly as given; nothing limits it to closed statuses. The
	 * close date comparison is inclusive, so an activity closed exactly at since is included.
	 */
	public IQueryBeanResult getClosedActivitiesForUserSinceDate(UserBase user, ActivityStatus status, Date since) {
		Query q = new QueryImpl<ActivityBase>(ActivityBase.TYPE.get());
      	q.getPrimaryTableObject().getRestriction().compareEquals(ActivityBase.STATUS_PROP.get(), status, true);
		q.getPrimaryTableObject().getRestriction().compare(ActivityBase.CLOSEDATE_PROP.get(), Relop.GE_RELOP,
		                                            since, true);
		q.getPrimaryTableObject().getRestriction().compareEquals(ActivityBase.ASSIGNEDUSER_PROP.get(),
		                                                         user.getId(), true);
	  	return q.getProcessor(); 		
	}
}
