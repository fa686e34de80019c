/*
 * Runs queue assignments inside an ActiveUserTransaction that first takes a concurrent read lock
 * on the queue and then calls the queue's locked assignment method with the session bundle. Each
 * public method retries the transaction when it fails with a ConcurrentDataChangeException, up to
 * CDC_RETRY_COUNT attempts in all. Other failures are translated: the declared assignment
 * exceptions are rethrown unwrapped, and anything else becomes a RuntimeException. The result
 * leaves the anonymous transaction through a one-element array.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.Transaction;

import gw.api.profiler.ProfilerTag;

import java.util.ArrayList;
import java.util.List;

public class LockingExecutorImpl implements LockingExecutor {
  /**
   * This counts total attempts, not extra retries: with 3, the first and second conflicts loop
   * again and the third is thrown.
   */
  private static final int CDC_RETRY_COUNT = 3;

  public Assignable assignNextInQueueToUser(final AssignableQueueImpl toLock, final UserBase assignTo) throws NoAssignmentFoundException, IllegalAssignmentException {
    // The anonymous transaction cannot assign a local variable, so it writes its result into this
    // array slot.
    final Assignable[] retVal = new Assignable[1];

    final Transaction t = new ActiveUserTransaction() {
      public void run() throws NoAssignmentFoundException, IllegalStateException {
        // The lock is taken before the bundle is read and the assignment runs, so the whole
        // assignment happens while the lock is held.
        ServerDependencies.getLockManagerFactory().getLockManager().acquireConcurrentReadLock(toLock);
        final EntityBundle bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
        retVal[0] = toLock.lockedassignNextInQueueToUser(bundle, assignTo);
      }
    };
    int tries = 0;
    while (true) {
      try {
        // The same Transaction object is executed again on each retry.
        ServerDependencies.getTransactionManager().executeInJoinedThread(t, ProfilerTag.ASSIGN_NEXT_ITEM_IN_QUEUE);
        break;
      } catch (TransactionException e) {
        TransactionException e1 = e;
        // A failure may arrive wrapped in two TransactionExceptions. One inner level is peeled off
        // so that the real cause is checked; deeper nesting is not unwrapped.
        if (e1.getCause() instanceof TransactionException) {
          e1 = (TransactionException) e1.getCause(); 
        }
        // Any cause other than a concurrent data change ends the loop at once instead of retrying.
        if (!(e1.getCause() instanceof ConcurrentDataChangeException)) {
          if(e1.getCause() instanceof NoAssignmentFoundException) {
            throw (NoAssignmentFoundException) e1.getCause();
          }
          if (e1.getCause() instanceof IllegalAssignmentException) {
            throw (IllegalAssignmentException) e1.getCause();
          }
          // Wrapping e1 keeps the cause chain, so callers can still reach the original failure.
          throw new RuntimeException(e1);
        }

        tries++;
        if (tries >= CDC_RETRY_COUNT) {
          // The conflict is thrown without a throws declaration, so ConcurrentDataChangeException
          // must be unchecked.
          throw (ConcurrentDataChangeException) e1.getCause();
        }
      }
    }

    // This is reached only after a successful run, so the slot holds what
    // lockedassignNextInQueueToUser returned.
    return retVal[0];
  }

  /**
   * Uses the same lock-then-assign transaction and conflict retry as assignNextInQueueToUser, but
   * for the listed ids.
   */
  public List assignListItemsInQueueToUser(final AssignableQueueImpl toLock, final KeyList idsToAssign, final UserBase assignTo) throws IllegalAssignmentException {
    final List[] retVal = new ArrayList[1];

    final Transaction t = new ActiveUserTransaction() {
      public void run() throws NoAssignmentFoundException, IllegalStateException {
        ServerDependencies.getLockManagerFactory().getLockManager().acquireConcurrentReadLock(toLock);
        final EntityBundle bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
        retVal[0] = toLock.lockedAssignListItemsInQueueToUser(bundle, idsToAssign, assignTo);
      }
    };
    int tries = 0;
    while (true) {
      try {
        ServerDependencies.getTransactionManager().executeInJoinedThread(t, ProfilerTag.ASSIGN_LIST_ITEMS_IN_QUEUE);
        break;
      } catch (TransactionException e) {
        // As above, one extra TransactionException level is unwrapped before the cause is checked.
        // IllegalAssignmentException reaches the caller unwrapped; any other failure other than a
        // concurrent data change comes out wrapped in a RuntimeException.
        TransactionException e1 = e;
        if (e1.getCause() instanceof TransactionException) {
          e1 = (TransactionException) e1.getCause();
        }
        if (!(e1.getCause() instanceof ConcurrentDataChangeException)) {
          if (e1.getCause() instanceof IllegalAssignmentException) {
            throw (IllegalAssignmentException) e1.getCause();
          }
          throw new RuntimeException(e1);
        }

        tries++;
        if (tries >= CDC_RETRY_COUNT) {
          // On the third conflict the ConcurrentDataChangeException itself reaches the caller.
          throw (ConcurrentDataChangeException) e1.getCause();
        }
      }
    }
    return retVal[0];
  }

}
