package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.integration.messaging.events.EventDescriptor;

import entity.Assignable;
import entity.AssignableQueue;
import entity.KeyableBean;

import org.apache.commons.collections.BidiMap;
import gw.pl.persistence.core.Key;

import java.util.List;

/**
 * Internal assignment operations that entity implementations expose, but only inside the platform.
 */
@EntityInterface(value = InterfaceVisibility.INTERNAL)
public interface AssignableInternalMethods
{
  public static final String ASSIGN_CASE_OWNER = "assignCaseOwner";

  public static final String ROOT_GROUPID = "rootGroupID";

  public static final String CURRENT_GROUPID = "currentGroupID";

  public static final String ASSIGN_MANUALLY = "assignManually";

  public static final String CONFIRM_MANUALLY = "confirmManually";

  /**
   * Rollback and commit hooks, called after an assignment is undone or committed.
   */
  public void handleAssignmentRollback();

  public void handleAssignmentCommit();

  /**
   * Complete all work necessary to finish an assignment, allowing a commit.
   */
  public void finishAssignment();

  /**
   * Copy the previous assignments between this object and the given assignable.
   */
  public void copyPreviousAssignments(Assignable assignable);

  /**
   * Generate the assignment and reassignment events for this object
   * @return A List of Events covering all missing events for this object relative to
   * the snapshot state of the object from the last commit.
   */
  public List<EventDescriptor> generateAssignmentEvents();

  /**
   * Given a queue and no other criteria, attempt to assign this work to someone in the target queue.
   * @throws NoAssignmentFoundException - If no one was found to take this assignment
   */
  public void assignToQueueInternal(AssignableQueue queue)
      throws NoAssignmentFoundException, IllegalAssignmentException;

  /**
   * Return this object as a KeyableBean
   */
  public KeyableBean asKeyableBean();

  @OverridesAccessor
  public void setAssignedUserID(Key userID);

  @OverridesAccessor
  public void setAssignedQueueID(Key queueID);

  @OverridesAccessor
  public void setAssignedGroupID(Key groupID);

  /**
   * Helpers for group assignment state and user assignment state are kept in separate lists.
   */
  public List<AssignmentStateHelper> getGroupAssignmentStateHelpers();

  public List<AssignmentStateHelper> getUserAssignmentStateHelpers();

  /**
   * The BidiMap is raw, so callers must cast both keys and values.
   */
  public BidiMap getPreviousAssignments();
}
