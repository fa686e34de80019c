/*
 * Decides whether an activity may be skipped or completed from its type, status and assignment
 * status. Both checks accept only general or approval-denied activities that are open and
 * assigned.
 */
package com.elnovio.pl.domain.activity;

import typekey.ActivityStatus;
import typekey.ActivityType;
import typekey.AssignmentStatus;

@SuppressWarnings({"UnusedDeclaration"})
public class ActivityPredicates {
  // Skipping also needs isMandatory to be exactly Boolean.FALSE, so a null flag blocks the skip.
  public static boolean canSkipActivity( ActivityType type, ActivityStatus status, AssignmentStatus assignStat, Boolean isMandatory ) {
    boolean canSkip = false;
    //noinspection ConstantConditions
    if ( (ActivityType.TC_GENERAL.get().equals( type ) || ActivityType.TC_APPROVALDENIED.get().equals( type ) ) &&
         ActivityStatus.TC_OPEN.get().equals( status ) &&
         AssignmentStatus.TC_ASSIGNED.get().equals( assignStat ) &&
         Boolean.FALSE.equals( isMandatory ) ) {
      canSkip = true;
    }
    return canSkip;
  }

  // Same test as canSkipActivity but without the mandatory flag; a null argument yields false,
  // since equals is called on the constants.
  public static boolean canCompleteActivity( ActivityType type, ActivityStatus status, AssignmentStatus assignStat ) {
    boolean canComplete = false;
    //noinspection ConstantConditions
    if ( (ActivityType.TC_GENERAL.get().equals( type ) || ActivityType.TC_APPROVALDENIED.get().equals( type ) ) &&
         ActivityStatus.TC_OPEN.get().equals( status ) &&
         AssignmentStatus.TC_ASSIGNED.get().equals( assignStat ) ) {
      return true;
    }
    return canComplete;
  }
}
