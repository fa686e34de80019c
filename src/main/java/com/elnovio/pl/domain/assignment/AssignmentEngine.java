package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.security.PermissionKey;

import entity.Assignable;
import entity.AssignableQueue;
import entity.KeyableBean;
import entity.User;

import gw.pl.persistence.core.Key;
import gw.plugin.assignment.AssignmentResponse;

/**
 *
 * AssignmentEngine is a service that can be used to make assignment decisions for a
 * variety of conditions.
 *
 * Rules to determine how an item is assigned are encapsulated in the AssignmentResolver, which
 * can be obtained by calling getAssignmentResolver().
 */
public interface AssignmentEngine extends Startable {

  /**
   * Auto-assigns the given item.
   * @param item The assignable item  that you're attempting to make an assignment call on.
   */
  public boolean autoAssign( Assignable item );

  /**
   * Make an assignment decision for the assignable item.
   * @param issuingRoot The root to bind the algorithm to.
   * @param item The item that is to be assigned.
   * @return true if the assignable was successfully assigned.
   */
  public boolean autoAssign( KeyableBean issuingRoot, Assignable item );

  /**
   * Attempts to auto-assign the assignable to the desired group and user.
   */
  public boolean autoAssign( Assignable assignable, Key desiredGroupID, Key desiredUserID ) 
    throws IllegalAssignmentException;

  /**
   * Assign the assignable to the given queue.
   * @param assignable The "assignable" object that you want to assign.
   * @param queue The queue that you want to assign to.
   */
  void assignToQueue( Assignable assignable, AssignableQueue queue )
    throws NoAssignmentFoundException, IllegalAssignmentException;

  /**
   * Assigns this item to the owner of its case.
   *
   * @param assignable The "assignable" object that you want to assign.
   */
  void assignToCaseOwner( Assignable assignable ) throws IllegalAssignmentException;

  /**
   * Get the assignment selectors used to perform this assignment task.
   */
  AssignmentSelectors getAssignmentSelectors();

  /**
   * Takes an assignable from its queue and assigns it to the given user within its assigned group.
   * @param assignable object that you wish to change owner of
   * @param user The user to assign to.
   */
  void getFromQueue( Assignable assignable, User user );

  /**
  * Used to determine if the potential owner is able to own the specified assignable.
  * If the owner lacks any applicable permission, then the
  * first missing permission will be returned.
  *
  * @param assignable The assignable to match the owner against
  * @param ownerID The potential owner that we want to check against
  * @return Returns null if the owner can own the assignable, otherwise the first missing permission is returned.
  **/
  public PermissionKey getMissingPermissionToOwn( final KeyableBean assignable, final Key ownerID );

  /**
   * Option to run the assignment decision process w/o actually changing the assignment.
   * @param assignable The assignable to check against.
   * @return an assignment response object describing the assignment that would be made.
   */
  public AssignmentResponse previewAssignment( Assignable assignable );

  /**
   * @return Returns the assignment resolver under which this engine conducts its assignment logic.
   */
  public AssignmentResolver getAssignmentResolver();
  
}
