package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;

import entity.Assignable;
import entity.AssignableQueue;
import entity.User;

import java.util.List;

/**
 * This interface contains methods to wrap {@link AssignableQueue} methods that assign
 * while holding a concurrent read lock on the queue.
 */
interface LockingExecutor {

  /**
   * Wrapper for {@link AssignableQueue#lockedassignNextInQueueToUser(gw.pl.persistence.core.Bundle, User)}
   * within a concurrent read lock on the queue.
   *
   * @param toLock   queue to lock and assign from.
   * @param assignTo User to assign next assignable.
   * @return See {@link AssignableQueue#lockedassignNextInQueueToUser(gw.pl.persistence.core.Bundle, User)}.
   * @throws IllegalAssignmentException See {@link AssignableQueue#lockedassignNextInQueueToUser(gw.pl.persistence.core.Bundle, User)}.
   * @throws NoAssignmentFoundException See {@link AssignableQueue#lockedassignNextInQueueToUser(gw.pl.persistence.core.Bundle, User)}
   */
  public Assignable assignNextInQueueToUser( AssignableQueue toLock, User assignTo )
    throws NoAssignmentFoundException, IllegalAssignmentException;

  /**
   * Wrapper for {@link AssignableQueue#lockedAssignListItemsInQueueToUser(gw.pl.persistence.core.Bundle, KeyList, User)}
   * within a concurrent read lock on the queue.
   *
   * @param toLock      queue to lock and assign from.
   * @param idsToAssign IDs that implement {@link Assignable} to assign.
   * @param assignTo    user to assign to.
   * @return See {@link AssignableQueue#lockedAssignListItemsInQueueToUser(gw.pl.persistence.core.Bundle, KeyList, User)}
   * @throws IllegalAssignmentException See {@link AssignableQueue#lockedAssignListItemsInQueueToUser(gw.pl.persistence.core.Bundle, KeyList, User)}
   */
  public List assignListItemsInQueueToUser( AssignableQueue toLock, KeyList idsToAssign, User assignTo )
    throws IllegalAssignmentException;
}
