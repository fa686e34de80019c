package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.security.PermissionKeys;

import gw.plugin.assignment.AssignmentResponse;

/**
 * This interface defines the Assignment APIs that are used by clients to execute assignment.
 */
public interface AssignmentEngine extends Startable {

  /**
   * Given an item to assign, call autoAssign on the item as the owner.
   *
   * @param item the Assignable item
   * @return true if assigned. False is returned if assignment failed. For example, there is no user
   * to assign to.
   */
  public boolean autoAssign(Assignable item);

  /**
   * Given an item to assign, call autoAssign on the item using the specified assignmentOwner as the owner.
   * @param assignableOwner the actual owner
   * @param item the actual Assignable item to use for assignment
   * @return true if assigned. False is returned if assignment fails.
   */
  public boolean autoAssign(KeyableBean assignableOwner, Assignable item);

  /**
   * Auto assign the given object to the given group and possibly to a user.
   *
   * @param bean the Assignable item
   * @param groupId the group to assign to
   * @param userId the user to assign to (optional)
   * @return true if the assignment succeeds.
   * @throws IllegalAssignmentException if the assignment check fails (e.g. in the role/permission checking).
   */
  public boolean autoAssign(Assignable bean, Key groupId, Key userId) throws IllegalAssignmentException;

  /**
   * For the given assignable entity, assign it to the queue.
   * @param bean the item to assign
   * @param queue the queue to assign to
   * @throws NoAssignmentFoundException if no assignment could be found
   * @throws IllegalAssignmentException if the assignment check fails (e.g. in the role/permission checking).
   */
  public void assignToQueue(Assignable bean, AssignableQueue queue)
      throws NoAssignmentFoundException, IllegalAssignmentException;

  /**
   * Assign the given Assignable item to the Case Owner.
   * @param item the Assignable item to assign
   * @throws IllegalAssignmentException if the assignment is illegal (e.g. in the role/permission checking).
   */
  public void assignToCaseOwner(Assignable item) throws IllegalAssignmentException;

  /**
   * Selectors built from the same resolver that getAssignmentResolver returns.
   */
  public AssignmentSelectors getAssignmentSelectors();
  
  /**
   * Takes the item off its queue by assigning it to the user within the item's current group.
   */
  public void getFromQueue(Assignable bean, UserBase user);
 
  /**
   * A null result means no permission is missing; callers test only for null.
   */
  public PermissionKeys.PermissionKey getMissingPermissionToOwn (KeyableBean assignableOwner, Key userId);

  /**
   * Get an Assignment Engine's usual assignment response without actually doing the assignment.
   */
  AssignmentResponse previewAssignment(Assignable originalAssignable);
  
  /**
   * The resolver that carries out the assignments this engine delegates.
   */
  public AssignmentResolver getAssignmentResolver();
}
