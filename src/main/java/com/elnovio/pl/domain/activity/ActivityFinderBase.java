package com.elnovio.pl.domain.activity;

import com.elnovio.pl.domain.assignment.AssignableFinder;

import entity.Activity;
import entity.AssignableQueue;
import entity.Group;
import entity.User;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

import java.util.Date;

import typekey.ActivityStatus;

/**
 * Entity Finder for Activity.
 */
public interface ActivityFinderBase extends AssignableFinder {

  /**
   * @return all Activities
   */
  public IQueryBeanResult getAllActivities();

  /**
   * @param forUser the user for whom a to-do list is to be returned
   *
   * @return the list of activities that should appear on the specified user's to-do list.
   */
  public IQueryBeanResult getTodoListByUser(User forUser);

  /**
   * @return all Activities for the current user.
   */
  public IQueryBeanResult getAssignedToCurrentUser();

  /**
   * Get all Activities assigned to the given users
   */
  public IQueryBeanResult getAssignedToUsers(Key[] ids );

  /**
   * Get the Activities assigned to a group and possibly to its subgroups
   *
   * @param includeSubgroups if true, we will include activities assigned to subgroups
   */
  public IQueryBeanResult getActivitiesByGroup(Group group, boolean includeSubgroups);

  /**
   * Gets all Activities assigned to the group and/or user.  User and group may be null.
   */
  public IQueryBeanResult getActivitiesAssignedToUser(User user, Group group);

  /**
   * Get the assignment review Activity if any, for the given Activity
   *
   * @param a the Activity
   * @return the assignment review Activity
   */
  public IQueryBeanResult findAssignReviewByRelatedActivity(Activity a);

  /**
   * @param forUser the user who has been assigned the activities
   *
   * @return the open pending activities that have been assigned to the specified user
   */
  public IQueryBeanResult findOpenPendingAssignmentByUser(User forUser);

  /**
   * @param forUser the user who has been assigned the activities
   *
   * @return the activities that have been assigned to the specified user
   */
  public IQueryBeanResult findByAssignedUser(User forUser);

  /**
   * @param forGroup the group to which the activities that we are looking for has been assigned
   *
   * @return the open activities that have been assigned to the specified group
   */
  public IQueryBeanResult findOpenByAssignedGroup(Group forGroup);

  /**
   * @return all activities that should have been escalated
   */
  public IQueryBeanResult findOpenNonEscalatedActivitiesThatNeedToBeEscalated();

  /**
   * @param activityId the ID of the activity
   *
   * @return the activity if it is open and not escalated or null otherwise
   */
  public Activity getActivityIfOpenAndNonEscalated(Key activityId);

  /**
   * See if the queue has any open pending activities, if so return the oldest one
   *
   * @param queue the queue to get activities from
   *
   * @return the oldest open pending activity
   */
  public Activity getOldestActivityAssignedToQueue( AssignableQueue queue);

  /**
   * Find activities assigned to queues for which a group is a member.
   */
  public IQueryBeanResult findActivitiesInQueuesForGroup( Group group);

  /**
   * @param closedFor the User whose timezone will be used for the query
   * @param onOrAfter the earliest date to consider in the query
   * @return all Activities with a closedate > onOrAfter, status one of complete or skipped, and
   *         assigned to closedFor
   */
  public IQueryBeanResult getClosedActivitiesForUserSinceDate(User closedFor, ActivityStatus status, Date onOrAfter);

  /**
   * @param assignmentQueue the assignment queue
   *
   * @return the list of pending Activities assigned to the passed assignment queue
   */
  public IQueryBeanResult getActivitiesAsignedToQueue(AssignableQueue assignmentQueue);
}
