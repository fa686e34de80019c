package com.elnovio.pl.domain.activity;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.exception.WorkflowValidationException;

import entity.ActivityPattern;
import entity.AssignableQueue;
import entity.Note;

import gw.api.assignment.Assignee;
import gw.lang.PublishInGosu;

import java.util.Date;

/**
 * Published to Gosu and generated into the Activity entity interface at domain visibility. Every
 * method here is part of the public API of Activity, so changing a signature affects all callers.
 */
@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface ActivityPublicMethods {

  /**
   * Set the activity pattern without copying
   *
   * @param activityPattern
   * @param targetDate
   * @param escalationDate
   */
  public void setActivityPattern( ActivityPattern activityPattern, Date targetDate, Date escalationDate );

  /**
   * Set the activity pattern with copy
   *
   * @param activityPattern
   */
  public void setActivityPatternAndCopy( ActivityPattern activityPattern );

  /**
   * Set the activity pattern with copy
   *
   * @param activityPattern
   * @param targetDate
   * @param escalationDate
   */
  public void setActivityPatternAndCopy( ActivityPattern activityPattern, Date targetDate, Date escalationDate );

  /**
   * Returns whether or not the current user can edit this activity.
   * If activity not assigned, then anyone can edit should be default.
   * Otherwise, only Activity assignee or Activity admins should edit the activity
   *
   * @return true if can edit. otherwise, false
   */
  public boolean canEdit();

  /**
   * Boolean check for approve(). approve() itself throws when the current user lacks approve or
   * edit permission, so callers can test this first.
   */
  public boolean canApprove();

  /**
   * Boolean check for skip(). skip() throws InsufficientPermissionException when the current user
   * may not skip open activities.
   */
  public boolean canSkip();

  /**
   * Boolean check for complete(). complete() throws InsufficientPermissionException when the
   * current user may not complete open activities.
   */
  public boolean canComplete();

  /**
   * Boolean check for recurrence, paired with the other can-methods used before acting on the
   * activity.
   */
  public boolean canRecur();

  /**
   * Boolean check for assignment. assignToQueue can still throw when no assignment is found or the
   * assignment is illegal.
   */
  public boolean canAssign();

  /**
   * Returns the status as a String, not as the ActivityStatus typekey.
   */
  public String getActivityStatus();

  /**
   * Assigns an activity to a queue
   *
   * @param queue the queue to assign this activity to
   *
   * @throws com.elnovio.pl.system.exception.NoAssignmentFoundException
   *                                 if no assignment could be found
   * @throws IllegalAssignmentException
   */
  public void assignToQueue(AssignableQueue queue) throws NoAssignmentFoundException, IllegalAssignmentException;

  /**
   * Complete the activity.
   *
   * @throws com.elnovio.pl.system.exception.InsufficientPermissionException
   *          if the current user does not have permission to complete open activities
   */
  public void complete() throws InsufficientPermissionException;

  /**
   * Skip the activity.
   *
   * @throws InsufficientPermissionException
   *          if the current user does not have permission to skip open activities
   */
  public void skip() throws InsufficientPermissionException;

  /**
   * Defer the activity.
   *
   * @throws InsufficientPermissionException if the current user does not have permission to change the target date
   *                                         or to edit the activity
   */
  public void defer() throws InsufficientPermissionException;

  /**
   * Approve the activity.
   *
   * @throws InsufficientPermissionException if the current user does not have approve permission or does not have
   *                                         edit permission
   * @throws WorkflowValidationException     if the activity cannot be approved
   */
  public void approve() throws InsufficientPermissionException, WorkflowValidationException;

  /**
   * Reject/Deny the activity.
   *
   * @throws InsufficientPermissionException if the current user does not have approve permission or does not have
   *                                         edit permission
   * @throws WorkflowValidationException     if the activity cannot be denied
   */
  public void reject() throws InsufficientPermissionException, WorkflowValidationException;

  /**
   * Yield a query for notes that are related to this activity that the user can view
   *
   * @return query for activity notes
   */
  public Query findViewableNotes();

  /**
   * Create a new note related to this activity
   *
   * @return the new note
   */
  public Note newNote();

  /**
   * Boolean check before the activity is made mandatory.
   */
  public boolean canMakeMandatory();

  /**
   * Reports whether the activity changed after it was last viewed.
   */
  public boolean isUpdatedSinceLastViewed();

  /**
   * {@return whether the activity is overdue or not}
   */
  public boolean isOverdue();

  /**
   * Attempt to set the assigned user of the Activity using an arbitrarily-defined assigned user or leaves the Activity assigned to a queue
   * as a "fallback" mechanism.  Used by automatically-generated activities related to an entity when a "primary" assignment value is not specified
   * This method is used by Domain Entities
   *
   * @param assignTo
   *
   * @throws com.elnovio.pl.system.exception.NoAssignmentFoundException
   *          when user has no permission to assign to the default user
   */
  public void setUp( Assignee assignTo ) throws NoAssignmentFoundException;

  /**
   * Attempt to set the assigned user to one that works on this activity's related entities or leaves the Activity assigned
   * to a queue as a "fallback" mechanism.  Used by automatically-generated activities related to an entity when a specified user is not provided.
   * This method is used by Domain Entities
   *
   * @throws com.elnovio.pl.system.exception.NoAssignmentFoundException
   *          when user has no permission to assign to a default user
   */
  public void setUpAuto() throws NoAssignmentFoundException;

  /**
   * When plugins are involved determine if the application needs to execute a GenerateDocumentActivityWorker.
   *
   * @return true if a GenerateDocumentActivityWorker is required.
   */
  public boolean isAssociatedWithDocumentTemplate();

  /**
   * When plugins are involved determine if the application needs to execute a SendEmailWorker.
   *
   * @return true if a SendEmailWorker is required.
   */
  public boolean isAssociatedWithEmailTemplate();
}
