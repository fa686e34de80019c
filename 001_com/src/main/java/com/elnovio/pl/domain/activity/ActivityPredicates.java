package com.elnovio.pl.domain.activity;

import com.elnovio.pl.domain.activity.tl.ActivityStatus;
import com.elnovio.pl.domain.activity.tl.ActivityType;
import com.elnovio.pl.domain.community.tl.AssignmentStatus;

/**
 * This class contains predicates to be used with ActivityBases and UserActivities objects.
 */
public class ActivityPredicates {

  /**
   * @return true if the activity can be skipped by the user based on the parameter values.
   */
  public static boolean canSkipActivity(ActivityType type, ActivityStatus status, AssignmentStatus assignmentStatus, Boolean isActivityMandatory) {
    boolean canSkip = false;

    // Only general and approval-denied activities that are open and assigned qualify. A null
    // mandatory flag blocks skipping, because only an explicit FALSE passes.
    if ((ActivityType.TC_GENERAL.get().equals(type) ||
        ActivityType.TC_APPROVALDENIED.get().equals(type)) &&
        ActivityStatus.TC_OPEN.get().equals(status) &&
            AssignmentStatus.TC_ASSIGNED.get().equals(assignmentStatus) &&
              Boolean.FALSE.equals(isActivityMandatory)) {
      canSkip = true;
    } 
    return canSkip;
  }

  /**
   * @return true if the activity can be completed by the user based on the parameter values.
   */
  public static boolean canCompleteActivity(ActivityType type, ActivityStatus status, AssignmentStatus assignmentStatus) {
    // Same conditions as canSkipActivity without the mandatory check, so a mandatory activity can
    // be completed but not skipped.
    if ((ActivityType.TC_GENERAL.get().equals(type) ||
        ActivityType.TC_APPROVALDENIED.get().equals(type)) &&
          ActivityStatus.TC_OPEN.get().equals(status) &&
            AssignmentStatus.TC_ASSIGNED.get().equals(assignmentStatus)) {
      return true;
    }
    return false;
  }
}
