/*
 * Internal entity interface for Activity, adding to the public methods two AssignmentType
 * constants and three activity tip accessors. Each constant maps the generic assignment calls onto
 * concrete fields of the group, dynamic and group-user assignment state entities. ASSIGNMENT_TYPE
 * reads and writes the activity fields, and REVIEW_ASSIGNMENT_TYPE reads and writes the review
 * fields for users, loads and the group state's last group. Loads are stored as StaticInt values
 * and read back as plain ints through the inherited intValue.
 */
package com.elnovio.pl.domain.activity.impl;

import com.elnovio.pl.domain.activity.ActivityPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Activity;
import entity.DynamicAssignmentState;
import entity.GroupAssignmentState;
import entity.GroupUserAssignmentState;

import gw.api.assignment.AssignmentType;
import gw.entity.IEntityType;
import gw.pl.activity.ActivityTip;
import gw.pl.persistence.core.Key;
import gw.pl.util.StaticInt;

/**
 * Internal interface entityclass Activity.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface ActivityInternalMethods extends ActivityPublicMethods
{
  /**
   * Assignment Type
   */
  public static final AssignmentType ASSIGNMENT_TYPE = new AssignmentType() {

    // Gives the key of the user last given an activity through this group state; the matching
    // setter writes through setLastActivityUserID.
    public Key getLastAssignedUser(GroupAssignmentState groupAssignmentState) {
      return groupAssignmentState.getLastActivityUserID();
    }

    // Same lookup on a dynamic assignment state, which keeps its own last-user key apart from the
    // group state.
    public Key getLastAssignedUser(DynamicAssignmentState dynamicAssignmentState) {
      return dynamicAssignmentState.getLastActivityUserID();
    }

    public void setLastAssignedUser(DynamicAssignmentState dynamicAssignmentState, Key userID) {
      dynamicAssignmentState.setLastActivityUserID(userID);
    }

    public void setLastAssignedUser(GroupAssignmentState groupAssignmentState, Key userID) {
      groupAssignmentState.setLastActivityUserID(userID);
    }

    // A user's activity load is stored boxed: setUserLoad stores a load of 3 as StaticInt.get(3),
    // and this getter turns it back into 3 through intValue.
    public int getUserLoad(GroupUserAssignmentState groupUserAssignmentState) {
      return intValue(groupUserAssignmentState.getActivityLoad());
    }

    public void setUserLoad(GroupUserAssignmentState groupUserAssignmentState, int activityLoad) {
      groupUserAssignmentState.setActivityLoad(StaticInt.get(activityLoad));
    }

    // The last group is tracked per state type, so each group or dynamic state has its own getter
    // and setter pair.
    public Key getLastAssignedGroup(GroupAssignmentState groupAssignmentState) {
      return groupAssignmentState.getLastActivityGrpID();
    }

    public Key getLastAssignedGroup(DynamicAssignmentState dynamicAssignmentState) {
      return dynamicAssignmentState.getLastActivityGrpID();
    }

    public void setLastAssignedGroup(DynamicAssignmentState dynamicAssignmentState, Key groupID) {
      dynamicAssignmentState.setLastActivityGrpID(groupID);
    }

    public void setLastAssignedGroup(GroupAssignmentState groupAssignmentState, Key groupID) {
      groupAssignmentState.setLastActivityGrpID(groupID);
    }

    // The group's load comes from the group state, not from its users' GroupUserAssignmentState
    // rows, so it is counted and set apart from each user's load.
    public int getGroupLoad(GroupAssignmentState groupAssignmentState) {
      return intValue(groupAssignmentState.getActivityLoad());
    }

    public void setGroupLoad(GroupAssignmentState groupAssignmentState, int activityLoad) {
      groupAssignmentState.setActivityLoad(StaticInt.get(activityLoad));
    }

    // Unlike REVIEW_ASSIGNMENT_TYPE, this one reports Activity as its assignable type.
    protected IEntityType getAssignableClass() {
      return Activity.TYPE.get();
    }
  };

  /**
   * Same calls as ASSIGNMENT_TYPE, but user keys, loads and the group state's last group go
   * through the review fields, so review assignment keeps its own rotation and counts.
   */
  public static final AssignmentType REVIEW_ASSIGNMENT_TYPE = new AssignmentType() {

    // Reads LastReviewUserID, so the user last given an activity does not change the review
    // choice.
    public Key getLastAssignedUser(GroupAssignmentState groupAssignmentState) {
      return groupAssignmentState.getLastReviewUserID();
    }

    public Key getLastAssignedUser(DynamicAssignmentState dynamicAssignmentState) {
      return dynamicAssignmentState.getLastReviewUserID();
    }

    public void setLastAssignedUser(DynamicAssignmentState dynamicAssignmentState, Key userID) {
      dynamicAssignmentState.setLastReviewUserID(userID);
    }

    public Key getLastAssignedGroup(DynamicAssignmentState dynamicAssignmentState) {
      return dynamicAssignmentState.getLastActivityGrpID();
    }

    public void setLastAssignedGroup(DynamicAssignmentState dynamicAssignmentState, Key groupID) {
      dynamicAssignmentState.setLastActivityGrpID(groupID);
    }

    public void setLastAssignedUser(GroupAssignmentState groupAssignmentState, Key userID) {
      groupAssignmentState.setLastReviewUserID(userID);
    }

    // Review load is counted apart from activity load: one user can carry, for example, 5
    // activities and 2 reviews.
    public int getUserLoad(GroupUserAssignmentState groupUserAssignmentState) {
      return intValue(groupUserAssignmentState.getReviewLoad());
    }

    public void setUserLoad(GroupUserAssignmentState groupUserAssignmentState, int load) {
      groupUserAssignmentState.setReviewLoad(StaticInt.get(load));
    }

    // The group state keeps a separate last review group, written by the setter that follows.
    public Key getLastAssignedGroup(GroupAssignmentState groupAssignmentState) {
      return groupAssignmentState.getLastReviewGrpID();
    }

    public void setLastAssignedGroup(GroupAssignmentState groupAssignmentState, Key groupID) {
      groupAssignmentState.setLastReviewGrpID(groupID);
    }

    // Group review load, stored and read as a StaticInt like the other loads.
    public int getGroupLoad(GroupAssignmentState groupAssignmentState) {
      return intValue(groupAssignmentState.getReviewLoad());
    }

    public void setGroupLoad(GroupAssignmentState groupAssignmentState, int load) {
      groupAssignmentState.setReviewLoad(StaticInt.get(load));
    }

    protected IEntityType getAssignableClass() {
      return null;
    }
  };

  /**
   * @return the tip the activity list shows for this activity: new, escalated, or both
   */
  public ActivityTip activityUpdatedOrEscalatedValue();

  /**
   * @return the tip shown when the activity is new to its assignee
   */
  public ActivityTip activityUpdatedValue();

  /**
   * @return the tip shown when the activity is escalated
   */
  public ActivityTip activityEscalatedValue();
}
