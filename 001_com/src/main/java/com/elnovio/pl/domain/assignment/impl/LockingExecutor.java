/*
 * Package-private contract for assigning queue items to a user while the queue is locked;
 * LockingExecutorImpl implements it.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;

import java.util.List;

interface LockingExecutor {
  Assignable assignNextInQueueToUser(AssignableQueueImpl toLock, UserBase assignTo) throws NoAssignmentFoundException, IllegalAssignmentException;
  /**
   * Unlike the single-item method, this one declares no NoAssignmentFoundException.
   */
  List assignListItemsInQueueToUser(AssignableQueueImpl toLock, KeyList idsToAssign, UserBase assignTo) throws IllegalAssignmentException;
}
