/*
 * Declares the scriptable contract for activities: lifecycle operations such as complete, skip,
 * defer, approve, reject and cancel, the can-checks the UI calls before offering them, assignment
 * to users, groups and queues, notes, and overdue and escalation status. Two AssignmentType
 * constants let shared assignment code keep activity work and review work apart. They do this by
 * routing the last assigned user, the last assigned group and the load to different fields of the
 * same group, dynamic and group-user assignment state objects. ActivityTip is a small serializable
 * enum-like class whose three constants register themselves in a list, so fromInt and
 * deserialization resolve to those same instances.
 */
package com.elnovio.pl.domain.activity;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.domain.activity.gen.ActivityBaseStubI;
import com.elnovio.pl.domain.assignment.AssignableQueue;
import com.elnovio.pl.domain.assignment.DynamicAssignmentStateBase;
import com.elnovio.pl.domain.assignment.GroupAssignmentStateBase;
import com.elnovio.pl.domain.assignment.GroupUserAssignmentStateBase;
import com.elnovio.pl.domain.community.tl.AssignmentStatus;
import com.elnovio.pl.domain.note.NoteBase;
import com.elnovio.pl.system.calendar.BusinessCalendarWorker;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.exception.WorkflowValidationException;
import com.elnovio.util.Assert;

import gw.api.assignment.Assignee;
import gw.api.assignment.AssignmentType;
import gw.entity.IEntityType;
import gw.entity.TypeKey;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@PublishInGosu
public interface ActivityBase extends ActivityBaseStubI {

  /**
   * Assignment Type
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
    public static final AssignmentType ASSIGNMENT_TYPE = new AssignmentType() {

    // Ordinary activity assignment reads and writes the activity fields of the state objects: the
    // last activity user and group IDs, and the activity load kept per group and per group user.
    public Key getLastAssignedUser(GroupAssignmentStateBase groupAssignmentState) {
      return groupAssignmentState.getLastActivityUserID();
    }

    public Key getLastAssignedUser(DynamicAssignmentStateBase dynamicAssignmentState) {
      return dynamicAssignmentState.getLastActivityUserID();
    }

    public void setLastAssignedUser(DynamicAssignmentStateBase dynamicAssignmentState, Key userID)
    {
      dynamicAssignmentState.setLastActivityUserID(userID);
    }

    public void setLastAssignedUser(GroupAssignmentStateBase groupAssignmentState, Key userID)
    {
      groupAssignmentState.setLastActivityUserID(userID);
    }

    // Loads are stored as StaticInt values. Reads convert them with intValue, and writes box the
    // int with StaticInt.get, so any new load accessor needs the same pairing.
    public int getUserLoad(GroupUserAssignmentStateBase groupUserAssignmentState) {
      return intValue(groupUserAssignmentState.getActivityLoad());
    }


    public void setUserLoad(GroupUserAssignmentStateBase groupUserAssignmentState, int activityLoad) {
      groupUserAssignmentState.setActivityLoad(StaticInt.get(activityLoad));
    }

    public Key getLastAssignedGroup(GroupAssignmentStateBase groupAssignmentState) {
      return groupAssignmentState.getLastActivityGrpID();
    }

    public Key getLastAssignedGroup(DynamicAssignmentStateBase dynamicAssignmentState) {
      return dynamicAssignmentState.getLastActivityGrpID();
    }

    public void setLastAssignedGroup(DynamicAssignmentStateBase dynamicAssignmentState, Key groupID) {
      dynamicAssignmentState.setLastActivityGrpID(groupID);
    }

    public void setLastAssignedGroup(GroupAssignmentStateBase groupAssignmentState, Key groupID) {
      groupAssignmentState.setLastActivityGrpID(groupID);
    }


    // The group load is kept apart from each user's load: with two users in a group, each user's
    // load sits in that user's own group-user state, not in this group-level value.
    public int getGroupLoad(GroupAssignmentStateBase groupAssignmentState) {
      return intValue(groupAssignmentState.getActivityLoad());
    }

    public void setGroupLoad(GroupAssignmentStateBase groupAssignmentState,int activityLoad) {
      groupAssignmentState.setActivityLoad(StaticInt.get(activityLoad));
    }


    // Ties this assignment type to the ActivityBase entity type.
    protected IEntityType getAssignableClass() {
      return ActivityBase.TYPE.get();
    }
  };

  /**
   * For group state, review assignment uses the review user, review group and review load fields.
   * For dynamic state it uses the review user field, and the group getter and setter below use the
   * activity group field.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
    public static final AssignmentType REVIEW_ASSIGNMENT_TYPE = new AssignmentType() {

    public Key getLastAssignedUser(GroupAssignmentStateBase groupAssignmentState) {
      return groupAssignmentState.getLastReviewUserID();
    }

    public Key getLastAssignedUser(DynamicAssignmentStateBase dynamicAssignmentState) {
      return dynamicAssignmentState.getLastReviewUserID();
    }

    public void setLastAssignedUser(DynamicAssignmentStateBase dynamicAssignmentState, Key userID)
    {
      dynamicAssignmentState.setLastReviewUserID(userID);
    }

    public Key getLastAssignedGroup(DynamicAssignmentStateBase dynamicAssignmentState) {
      return dynamicAssignmentState.getLastActivityGrpID();
    }

    public void setLastAssignedGroup(DynamicAssignmentStateBase dynamicAssignmentState, Key groupID) {
      dynamicAssignmentState.setLastActivityGrpID(groupID);
    }

    public void setLastAssignedUser(GroupAssignmentStateBase groupAssignmentState, Key userID)
    {
      groupAssignmentState.setLastReviewUserID(userID);
    }

    public int getUserLoad(GroupUserAssignmentStateBase groupUserAssignmentState) {
      return intValue(groupUserAssignmentState.getReviewLoad());
    }


    public void setUserLoad(GroupUserAssignmentStateBase groupUserAssignmentState,int load) {
      groupUserAssignmentState.setReviewLoad(StaticInt.get(load));
    }

    public Key getLastAssignedGroup(GroupAssignmentStateBase groupAssignmentState) {
      return groupAssignmentState.getLastReviewGrpID();
    }

    public void setLastAssignedGroup(GroupAssignmentStateBase groupAssignmentState, Key groupID) {
      groupAssignmentState.setLastReviewGrpID(groupID);
    }


    public int getGroupLoad(GroupAssignmentStateBase groupAssignmentState) {
      return intValue(groupAssignmentState.getReviewLoad());
    }

    public void setGroupLoad(GroupAssignmentStateBase groupAssignmentState,int load) {
      groupAssignmentState.setReviewLoad(StaticInt.get(load));
    }


    // Unlike ASSIGNMENT_TYPE, this type reports null instead of an entity type.
    protected IEntityType getAssignableClass() {
      return null;
    }
  };

  @Scriptable(ScriptabilityModifier.ALL)
  public void setActivityPattern(ActivityPatternBase enteredPattern, java.util.Date dueDate, java.util.Date escalationDate);

  @Scriptable(ScriptabilityModifier.UI)
  public boolean canEdit();

  @Scriptable(ScriptabilityModifier.UI)
  public boolean canApprove();

  @Scriptable(ScriptabilityModifier.UI)
  public boolean canSkip();

  @Scriptable(ScriptabilityModifier.UI)
  public boolean canComplete();

  @Scriptable(ScriptabilityModifier.UI)
  public boolean canRecur();

  @Scriptable(ScriptabilityModifier.UI)
  public boolean canAssign();

  @Scriptable(ScriptabilityModifier.UI)
  public String getActivityStatus();

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean autoAssign();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void assign(Key userID, Key groupID) throws NoAssignmentFoundException,
      IllegalAssignmentException;

  @Scriptable(ScriptabilityModifier.ALL)
  public void assignToQueue(AssignableQueue queue) throws NoAssignmentFoundException,
      IllegalAssignmentException;

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Key getAssignedUserID();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Key getAssignedQueueID();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public AssignmentStatus getAssignmentStatus();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Date getCloseDate();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setCloseDate(Date closeDate);


  @Scriptable(ScriptabilityModifier.ALL)
  public void complete()
      throws InsufficientPermissionException;

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void cancel();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isCanceled();

  @Scriptable(ScriptabilityModifier.ALL)
  public void skip()
   throws InsufficientPermissionException;

  @Scriptable(ScriptabilityModifier.ALL)
  public void defer()
  throws InsufficientPermissionException;

  @Scriptable(ScriptabilityModifier.ALL)
  public void approve()
      throws InsufficientPermissionException, WorkflowValidationException;

  @Scriptable(ScriptabilityModifier.ALL)
  public void reject()
      throws InsufficientPermissionException, WorkflowValidationException;

  @Scriptable(ScriptabilityModifier.ALL)
  public Query findViewableNotes();

  @Scriptable(ScriptabilityModifier.ALL)
  public NoteBase newNote();

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isUpdatedSinceLastViewed();

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isOverdue();

  @Scriptable(ScriptabilityModifier.UI)
  public void setUp(Assignee assignee) throws NoAssignmentFoundException;

  @Scriptable(ScriptabilityModifier.ALL)
  public void setUpAuto() throws NoAssignmentFoundException;

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ActivityTip activityUpdatedOrEscalatedValue();
  
  
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ActivityTip activityUpdatedValue();
    
  
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ActivityTip activityEscalatedValue();
  

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ActivityTip activityRowEscalatedValue(Date lastUpdated, TypeKey lastUpdatedBy);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public BusinessCalendarWorker getBusinessCalendarWorker();

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isAssociatedWithDocumentTemplate();

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isAssociatedWithEmailTemplate();

 
 /**
  * Fixed set of comparable, serializable tip values with private construction, so the three
  * constants are the only instances that fromInt knows.
  */
 final class ActivityTip implements Comparable, Serializable {
    /**
     * Must stay declared before the constants below. Static fields initialize in textual order and
     * each constructor adds to this list, so a later declaration would leave it null when NEW is
     * built.
     */
    private static List<ActivityTip> _all = new ArrayList();

    /**
     * Values are 1, 2 and 3, and each constant registers itself in _all as it is built.
     */
    public static final ActivityTip NEW = new ActivityTip(1);
    public static final ActivityTip ESCALATED = new ActivityTip(2);
    public static final ActivityTip ESCALATED_AND_NEW = new ActivityTip(3);

    private int _value;

    private ActivityTip(int value) {
      _value = value;
      _all.add(this);
      // fromInt returns the first registered match, so it gives back this instance only when no
      // earlier constant already used the value. Assert.check gets null when they match, and
      // otherwise a message naming the clashing value; for example, a second instance with value 1
      // would find NEW first.
      Assert.check(fromInt(value) == this ? null : "Activity Tip instance doesn't match factory instance for value " + value);
    }

    /**
     * Linear scan over the registered instances; an unregistered value such as 0 or 4 returns
     * null.
     */
    public static ActivityTip fromInt(int value) {
      for (int i = 0, n = _all.size(); i < n; i++) {
        ActivityTip activityStatus = (ActivityTip) _all.get(i);
        if (activityStatus._value == value) {
          return activityStatus;
        }
      }
      return null;
    }

    public String toString() {
      return String.valueOf(_value);
    }

    /**
     * Orders by value, so NEW < ESCALATED < ESCALATED_AND_NEW. Subtraction cannot overflow for
     * values 1 to 3, and an argument that is not an ActivityTip throws ClassCastException.
     */
    public int compareTo(Object o) {
      return _value - ((ActivityTip) o)._value;
    }

    /**
     * Deserialization swaps the copied object for the registered constant with the same value, so
     * identity checks such as tip == ActivityTip.NEW still hold. An unknown value resolves to
     * null.
     */
    private Object readResolve() {
      return fromInt(_value);
    }
  }
  
  
}
