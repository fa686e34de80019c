/*
 * Declares the activity lookups that implementations must supply on top of AssignableFinder. Most
 * return an IQueryBeanResult of matching activities, while getActivityIfOpenAndNonEscalated and
 * getOldestActivityAssignedToQueue return a single ActivityBase. Lookups are keyed by user, group,
 * queue, related activity, key, or status and date.
 */
package com.elnovio.pl.domain.activity;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.activity.tl.ActivityStatus;
import com.elnovio.pl.domain.assignment.AssignableFinder;
import com.elnovio.pl.domain.assignment.AssignableQueue;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;

import gw.api.database.IQueryBeanResult;

import java.util.Date;

public interface ActivityFinderBase extends AssignableFinder {

  public IQueryBeanResult getAllActivities();

  public IQueryBeanResult getTodoListByUser(UserBase user);


  /**
   * @return <tt>IQueryBeanResult</tt> containing the activities assigned to the current user.
   */
  public IQueryBeanResult getAssignedToCurrentUser();

  /**
   * Takes several user keys at once, unlike the single-user lookups around it.
   */
  public IQueryBeanResult getAssignedToUsers(Key[] userIds);

  public IQueryBeanResult getActivitiesByGroup(GroupBase group, boolean includeGroupOfGroups);

  public IQueryBeanResult getActivitiesAssignedToUser(UserBase user, GroupBase group);

  public IQueryBeanResult findAssignReviewByRelatedActivity(ActivityBase activity);

  public IQueryBeanResult findOpenPendingAssignmentByUser(UserBase assignedUser);

  public IQueryBeanResult findByAssignedUser(UserBase user);

  public IQueryBeanResult findOpenByAssignedGroup(GroupBase group);

  public IQueryBeanResult findOpenNonEscalatedActivitiesThatNeedToBeEscalated();

  public ActivityBase getActivityIfOpenAndNonEscalated(Key id);

  public ActivityBase getOldestActivityAssignedToQueue(AssignableQueue assignableQueue);

  public IQueryBeanResult findActivitiesInQueuesForGroup(GroupBase group);

  public IQueryBeanResult getActivitiesAsignedToQueue(AssignableQueue assignableQueue);

  /**
   * Combines a user, one activity status and a cutoff date in a single lookup.
   */
  public IQueryBeanResult getClosedActivitiesForUserSinceDate(UserBase currentUser, ActivityStatus activityStatus, Date date);
}
