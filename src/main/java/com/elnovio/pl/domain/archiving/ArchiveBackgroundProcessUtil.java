/*
 * Wraps batch process actions so that each act() call runs inside its own system service
 * transaction, executed by the server transaction manager. A checked TransactionException is
 * turned into a runtime exception. The list overload applies the single-action wrapper to each
 * element, keeping their order.
 */
package com.elnovio.pl.domain.archiving;

import com.elnovio.pl.system.batchprocessing.BatchProcessAction;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import gw.api.profiler.ProfilerTag;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.GWRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * Static Utility methods for Archiving batch processes
 */
public class ArchiveBackgroundProcessUtil {
  /**
   * Wrap the passed in batch archive background processes with transactions.
   */
  public static List<BatchProcessAction> wrapInTransaction(List<BatchProcessAction> actions) {
    // Presized to the input, so an empty list yields an empty list; a null list throws on size().
    final List<BatchProcessAction> result = new ArrayList<BatchProcessAction>(actions.size());
    for (BatchProcessAction action : actions)
    {
      result.add(wrapInTransaction(action));
    }
    return result;
  }

  /**
   * Wrap the passed in batch archive background process with a transaction.
   */
  public static BatchProcessAction wrapInTransaction(final BatchProcessAction action) {
    return new BatchProcessAction() {
      @Override
      public void act() {
        try {
          // The delegate runs only inside the GWRunnable, so its work happens within the
          // transaction the manager executes, and a new transaction is started for every act()
          // call.
          ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable() {
            @Override
            public void run() {
              action.act();
            }
          }));
        } catch (TransactionException e) {
          // act() does not let the checked exception through, so it is rethrown as a runtime
          // exception and reaches whoever invoked the wrapped action.
          throw ExceptionUtil.convertToRuntimeException(e);
        }
      }

      @Override
      public ProfilerTag getProfilerTag() {
        // The tag is fixed to ARCHIVE_BACK_PROC whatever the wrapped action reports, while the
        // description is still taken from the wrapped action.
        return ProfilerTag.ARCHIVE_BACK_PROC;
      }

      @Override
      public String getDescription() {
        return action.getDescription();
      }
    };
  }

  /**
   * Wrap the passed in batch archive background process with a transaction.
   */
  public static ArchiveBatchProcessAction wrapInTransaction(final ArchiveBatchProcessAction action) {
    // A separate overload so callers holding an ArchiveBatchProcessAction get that same type back,
    // with the same transaction wrapping.
    return new ArchiveBatchProcessAction() {
      @Override
      public void act() {
        try {
          ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable() {
            @Override
            public void run() {
              action.act();
            }
          }));
        } catch (TransactionException e) {
          throw ExceptionUtil.convertToRuntimeException(e);
        }
      }

      @Override
      public ProfilerTag getProfilerTag() {
        // Unlike the BatchProcessAction overload, this one keeps the wrapped action's own profiler
        // tag.
        return action.getProfilerTag();
      }
    };
  }
}
