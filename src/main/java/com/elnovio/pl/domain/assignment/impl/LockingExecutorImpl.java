/*
 * Runs queue assignment inside a transaction that first takes a concurrent read lock on the queue,
 * then passes the session bundle to the queue's locked assignment methods. Both public methods
 * share one shape: an anonymous transaction writes its result into a one-slot array, and the
 * transaction manager runs it. A loop then retries on concurrent data change and unwraps other
 * failures into the declared exceptions.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.Transaction;

import entity.Assignable;
import entity.AssignableQueue;
import entity.User;

import gw.api.profiler.ProfilerTag;
import gw.pl.persistence.core.Bundle;

import java.util.ArrayList;
import java.util.List;

public class LockingExecutorImpl implements LockingExecutor {
  /**
   * This counts total attempts, not extra retries: with 3, the third concurrent data change in a
   * row is thrown.
   */
  private static final int CDC_RETRY_COUNT = 3;

  @Override
  public Assignable assignNextInQueueToUser(final AssignableQueue toLock, final User assignTo) throws NoAssignmentFoundException, IllegalAssignmentException {
    // One-slot holder, because the anonymous transaction cannot assign a local variable; it is
    // read only after the transaction returns without error.
    final Assignable[] retVal = new Assignable[1];
    Transaction t = new ActiveUserTransaction() {
      @Override
      public void run() throws NoAssignmentFoundException, IllegalStateException {
        // The lock comes before the bundle and the assignment call, and each retry reruns this
        // same transaction object, so the lock is taken again on every attempt.
        ServerDependencies.getLockManagerFactory().getLockManager().acquireConcurrentReadLock(toLock, "queue-based assignment");

        final Bundle bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
        retVal[0] = InternalMethods.asAssignableQueueInternal(toLock).lockedassignNextInQueueToUser(bundle, assignTo);
      }
    };

    int tries = 0;
    while (true) {
      try {
        ServerDependencies.getTransactionManager().executeInJoinedThread(t, ProfilerTag.ASSIGN_NEXT_ITEM_IN_QUEUE);
        return retVal[0];
      } catch (TransactionException e) {
        // The cause may sit one TransactionException deeper, and only one level is unwrapped, so a
        // cause nested two levels down falls through to the RuntimeException branch.
        TransactionException e1 = e;
        if (e1.getCause() instanceof TransactionException) {
          e1 = (TransactionException) e1.getCause();
        }
        if (e1.getCause() instanceof ConcurrentDataChangeException) {
          // if we got a CDC fail and are not over CDC_RETRY_COUNT retries, then retry, otherwise throw
          if (++tries >= CDC_RETRY_COUNT) {
            // Trace: attempts one and two fail, tries becomes 1 and then 2, and the loop reruns;
            // attempt three makes tries 3, so the cause itself is thrown, outside the declared
            // exceptions.
            throw (ConcurrentDataChangeException) e1.getCause();
          }
        } else if (e1.getCause() instanceof NoAssignmentFoundException) {
          throw (NoAssignmentFoundException) e1.getCause();
        } else if (e1.getCause() instanceof IllegalAssignmentException) {
          throw (IllegalAssignmentException) e1.getCause();
        } else {
          // Any other cause, including none, is rethrown wrapped, with the transaction exception
          // kept as the cause.
          throw new RuntimeException(e1);
        }
      }
    }
  }

  @Override
  public List assignListItemsInQueueToUser(final AssignableQueue toLock, final KeyList idsToAssign, final User assignTo) throws IllegalAssignmentException {
    final List[] retVal = new ArrayList[1];

    Transaction t = new ActiveUserTransaction() {
      @Override
      public void run() throws NoAssignmentFoundException, IllegalStateException {
        ServerDependencies.getLockManagerFactory().getLockManager().acquireConcurrentReadLock(toLock, "queue-based assignment");

        final Bundle bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
        // Same lock-then-assign sequence as the single-item method, with the key list passed
        // through unchanged.
        retVal[0] = InternalMethods.asAssignableQueueInternal(toLock).lockedAssignListItemsInQueueToUser(bundle, idsToAssign, assignTo);
      }
    };

    int tries = 0;
    while (true) {
      try {
        ServerDependencies.getTransactionManager().executeInJoinedThread(t, ProfilerTag.ASSIGN_LIST_ITEMS_IN_QUEUE);
        return retVal[0];
      } catch (TransactionException e) {
        // The real cause may sit under one extra TransactionException. A ConcurrentDataChangeException
        // cause is retried, an IllegalAssignmentException is rethrown, and every other failure is
        // rethrown wrapped in a RuntimeException.
        TransactionException e1 = e;
        if (e1.getCause() instanceof TransactionException) {
          e1 = (TransactionException) e1.getCause();
        }
        if (e1.getCause() instanceof ConcurrentDataChangeException) {
          // if we got a CDC fail and are not over CDC_RETRY_COUNT retries, then retry, otherwise throw
          if (++tries >= CDC_RETRY_COUNT) {
            // Same attempt count as the single-item method: the third consecutive concurrent
            // change is thrown.
            throw (ConcurrentDataChangeException) e1.getCause();
          }
        } else if (e1.getCause() instanceof IllegalAssignmentException) {
          throw (IllegalAssignmentException) e1.getCause();
        } else {
          throw new RuntimeException(e1);
        }
      }
    }
  }
}
